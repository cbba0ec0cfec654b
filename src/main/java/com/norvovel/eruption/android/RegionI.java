/*
 * Integer version of the native-backed rectangle. The handle in ptr is created by the
 * constructors, used by every accessor through getNtvPointer, and released by dispose or
 * finalization. Bounds are passed as x0, x1, y0, y1, both x values before both y values, and a
 * zero ptr makes any accessor throw IllegalStateException.
 */
package com.norvovel.eruption.android;

public final class RegionI {
	private native boolean NtvCompare(int ptr, Object region);
	private native void NtvCopy(int ptr, Object region);
	private native int NtvCreate();
	private native void NtvFinalize(int ptr);
	private native int NtvGetX0(int ptr);
	private native int NtvGetX1(int ptr);
	private native int NtvGetY0(int ptr);
	private native int NtvGetY1(int ptr);
	private native boolean NtvIntersect(int ptr, Object rgn, Object newRgn);
	private native void NtvSet(int ptr, int x0, int x1, int y0, int y1);
	public RegionI() {
		int retVal = NtvCreate();
		Object3D.throwEx(retVal);
		ptr = retVal;
	}
	public RegionI(int x0, int x1, int y0, int y1) {
		int retVal = NtvCreate();
		Object3D.throwEx(retVal);
		// The bounds are written through the fresh handle because ptr is still zero at this point.
		NtvSet(retVal, x0, x1, y0, y1);
		ptr = retVal;
	}
	public final boolean compare(RegionI region) {
		return NtvCompare(getNtvPointer(), region);
	}
	public final void copy(RegionI region) {
		NtvCopy(getNtvPointer(), region);
	}
	/**
	 * ptr is zeroed after NtvFinalize, so the handle is released at most once, even when finalize
	 * runs after an explicit dispose.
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
	final int getNtvPointer() {
		if (ptr == 0) { Object3D.throwEx(Object3D.ERP_IllegalStateException); }
		return ptr;
	}
	public final int getX0() {
		return NtvGetX0(getNtvPointer());
	}
	public final int getX1() {
		return NtvGetX1(getNtvPointer());
	}
	public final int getY0() {
		return NtvGetY0(getNtvPointer());
	}
	public final int getY1() {
		return NtvGetY1(getNtvPointer());
	}
	public final boolean intersect(RegionI rgn, RegionI newRgn) {
		// A null rgn throws NullPointerException before any native call, while newRgn is passed
		// through unchecked.
		if (rgn == null) { Object3D.throwEx(Object3D.ERP_NullPointerException); }
		return NtvIntersect(getNtvPointer(), rgn, newRgn);
	}
	public final void set(int x0, int x1, int y0, int y1) {
		NtvSet(getNtvPointer(), x0, x1, y0, y1);
	}
	private int ptr = 0;
}
