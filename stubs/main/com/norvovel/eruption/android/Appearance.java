/*
 * Stand-in for the native 3D engine, whose library and part of whose Java side are not available.
 */
package com.norvovel.eruption.android;

/**
 * Render state of a draw: blending, shading, culling, colours and the textures of each unit.
 */
public final class Appearance extends Object3D {
	private static native int NtvCreate();

	private static native int NtvGetProperties(int ptr);

	private static native int NtvSetProperties(int ptr, int properties);

	private static native int NtvSetBlendMode(int ptr, int mode);

	private static native int NtvSetShadingMode(int ptr, int mode);

	private static native int NtvSetCullingMode(int ptr, int mode);

	private static native int NtvSetTextureHint(int ptr, int unit, boolean hint);

	private static native int NtvSetTextureFilter(int ptr, int unit, int which, int mode);

	private static native int NtvSetTextureWrapMode(int ptr, int unit, int s, int t);

	private static native int NtvSetTextureBlendMode(int ptr, int unit, int mode);

	private static native int NtvSetColor(int ptr, int index, int color);

	private static native int NtvSetTexture(int ptr, int unit, int texture);

	Appearance(int ntvPointer) {
		setNtvPointer(ntvPointer);
	}

	public Appearance() {
		int ptr = NtvCreate();
		throwEx(ptr);
		setNtvPointerNoRef(ptr);
	}

	public final int getProperties() {
		return NtvGetProperties(getNtvPointer());
	}

	public final void setProperties(int properties) {
		throwEx(NtvSetProperties(getNtvPointer(), properties));
	}

	public final void setBlendMode(int mode) {
		throwEx(NtvSetBlendMode(getNtvPointer(), mode));
	}

	public final void setShadingMode(int mode) {
		throwEx(NtvSetShadingMode(getNtvPointer(), mode));
	}

	public final void setCullingMode(int mode) {
		throwEx(NtvSetCullingMode(getNtvPointer(), mode));
	}

	public final void setTextureHint(int unit, boolean hint) {
		throwEx(NtvSetTextureHint(getNtvPointer(), unit, hint));
	}

	public final void setTextureFilter(int unit, int which, int mode) {
		throwEx(NtvSetTextureFilter(getNtvPointer(), unit, which, mode));
	}

	public final void setTextureWrapMode(int unit, int s, int t) {
		throwEx(NtvSetTextureWrapMode(getNtvPointer(), unit, s, t));
	}

	public final void setTextureBlendMode(int unit, int mode) {
		throwEx(NtvSetTextureBlendMode(getNtvPointer(), unit, mode));
	}

	public final void setColor(int index, int color) {
		throwEx(NtvSetColor(getNtvPointer(), index, color));
	}

	/**
	 * A null texture clears the unit.
	 */
	public final void setTexture(int unit, Texture texture) {
		int tp = (texture != null) ? texture.getNtvPointer() : 0;
		throwEx(NtvSetTexture(getNtvPointer(), unit, tp));
	}
}
