/*
 * Stand-in for the native 3D engine, whose library and part of whose Java side are not available.
 */
package com.norvovel.eruption.android;

/**
 * Vertex arrays of a draw. Element flags: 1 position (3 floats), 16 colour (4 bytes), 32 texcoord
 * (2 floats), 128 sprite (7 floats).
 */
public final class VertexBuffer extends Object3D {
	private static native int NtvCreate(int elements, int vertexNum);

	private static native int NtvSetVertices(int ptr, int element, int first, float[] src, int offset, int count);

	private static native int NtvSetVertices_b(int ptr, int element, int first, byte[] src, int offset, int count);

	VertexBuffer(int ntvPointer) {
		setNtvPointer(ntvPointer);
	}

	public VertexBuffer(int elements, int vertexNum) {
		int ptr = NtvCreate(elements, vertexNum);
		throwEx(ptr);
		setNtvPointerNoRef(ptr);
	}

	public final void setVertices(int element, int first, float[] src, int offset, int count) {
		throwEx(NtvSetVertices(getNtvPointer(), element, first, src, offset, count));
	}

	public final void setVertices(int element, int first, byte[] src, int offset, int count) {
		throwEx(NtvSetVertices_b(getNtvPointer(), element, first, src, offset, count));
	}
}
