/*
 * Wraps a natively allocated set of loading parameters. The constructor gets a handle from
 * NtvCreate, each setter passes one value to native code through that handle, and dispose or
 * finalization releases it. The handle lives in ptr, where zero means none; getNtvPointer turns
 * zero into an IllegalStateException, so no setter reaches native code after dispose. Only the two
 * Mbac gid setters check a native return code; the other setters return nothing to check.
 */
package com.norvovel.eruption.android;

public final class LoaderParam {
	/**
	 * Format values for setImgFormat, which passes its int to native code without comparing it
	 * against these.
	 */
	public static final int MCE_TEXTURE_FORMAT_A = 7;
	public static final int MCE_TEXTURE_FORMAT_L = 6;
	public static final int MCE_TEXTURE_FORMAT_LA = 8;
	public static final int MCE_TEXTURE_FORMAT_RGB = 1;
	public static final int MCE_TEXTURE_FORMAT_RGB565 = 3;
	public static final int MCE_TEXTURE_FORMAT_RGBA = 2;
	public static final int MCE_TEXTURE_FORMAT_RGBA4444 = 5;
	public static final int MCE_TEXTURE_FORMAT_RGBA5551 = 4;
	private int ptr = 0;
	private native int NtvCreate();
	private native void NtvFinalize(int ptr);
	private native void NtvSetGraphics3D(int ptr, int g3d);
	private native void NtvSetImgAlpha(int ptr, byte alpha);
	private native void NtvSetImgFormat(int ptr, int format);
	private native void NtvSetImgGid(int ptr, int gid);
	private native void NtvSetImgParam(int ptr, int param);
	private native void NtvSetImgSize(int ptr, short width, short height);
	private native int NtvSetMbacEnvmapGid(int ptr, int[] envmapGids);
	private native int NtvSetMbacGid(int ptr, int[] gids);
	private native void NtvSetMbacParam(int ptr, int param);
	private native void NtvSetMbacScale(int ptr, float scale);
	private native void NtvSetMbacTexsize(int ptr, short texsize);
	private native void NtvSetMcmParam(int ptr, int param);
	public LoaderParam() {
		// NtvCreate returns either a handle or an error code. throwEx throws for codes 1 to 9
		// except 7, so ptr is assigned only after that check.
		int retVal = NtvCreate();
		Object3D.throwEx(retVal);
		ptr = retVal;
	}
	/**
	 * ptr is cleared after NtvFinalize, so a second call, including the one from finalize, does
	 * nothing.
	 */
	public final void dispose() {
		if (ptr != 0) {
			NtvFinalize(ptr);
			ptr = 0;
		}
	}
	protected final void finalize() throws Throwable {
		try { dispose(); } finally { super.finalize(); }
	}
	/**
	 * Package-level access to the handle; after dispose it throws IllegalStateException instead of
	 * passing 0 to native code.
	 */
	final int getNtvPointer() {
		if (ptr == 0) { Object3D.throwEx(Object3D.ERP_IllegalStateException); }
		return ptr;
	}
	public final void setGraphics3D(Graphics3D g3d) {
		// A null Graphics3D is sent to native code as handle 0.
		int g3dPtr = (g3d != null) ? g3d.getNtvPointer() : 0;
		NtvSetGraphics3D(getNtvPointer(), g3dPtr);
	}
	public final void setImgAlpha(byte alpha) {
		NtvSetImgAlpha(getNtvPointer(), alpha);
	}
	public final void setImgFormat(int format) {
		NtvSetImgFormat(getNtvPointer(), format);
	}
	public final void setImgGid(int gid) {
		NtvSetImgGid(getNtvPointer(), gid);
	}
	public final void setImgParam(int param) {
		NtvSetImgParam(getNtvPointer(), param);
	}
	public final void setImgSize(short width, short height) {
		NtvSetImgSize(getNtvPointer(), width, height);
	}
	public final void setMbacEnvmapGid(int[] envmapGids) {
		// Unlike most setters here, the native call returns a status code, and throwEx turns it
		// into an exception.
		Object3D.throwEx(NtvSetMbacEnvmapGid(getNtvPointer(), envmapGids));
	}
	public final void setMbacGid(int[] gids) {
		Object3D.throwEx(NtvSetMbacGid(getNtvPointer(), gids));
	}
	public final void setMbacParam(int param) {
		NtvSetMbacParam(getNtvPointer(), param);
	}
	public final void setMbacScale(float scale) {
		NtvSetMbacScale(getNtvPointer(), scale);
	}
	public final void setMbacTexsize(short texsize) {
		NtvSetMbacTexsize(getNtvPointer(), texsize);
	}
	public final void setMcmParam(int param) {
		NtvSetMcmParam(getNtvPointer(), param);
	}
}
