/*
 * Stand-in for the native 3D engine, whose library and part of whose Java side are not available.
 */
package com.norvovel.eruption.android;

/**
 * Primitives of a draw: a type, the length of each primitive and the vertex indices.
 */
public final class IndexBuffer extends Object3D {
	private static native int NtvCreate(int primNum, int indexNum);

	private static native int NtvSet(int ptr, int primType, int[] lengths, short[] indices);

	private static native int NtvSetAppearance(int ptr, int appearance);

	IndexBuffer(int ntvPointer) {
		setNtvPointer(ntvPointer);
	}

	public IndexBuffer(int primNum, int indexNum) {
		int ptr = NtvCreate(primNum, indexNum);
		throwEx(ptr);
		setNtvPointerNoRef(ptr);
	}

	public final void set(int primType, int[] lengths, short[] indices) {
		throwEx(NtvSet(getNtvPointer(), primType, lengths, indices));
	}

	public final void setAppearance(Appearance appearance) {
		int ap = (appearance != null) ? appearance.getNtvPointer() : 0;
		throwEx(NtvSetAppearance(getNtvPointer(), ap));
	}
}
