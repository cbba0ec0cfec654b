/*
 * Keeps a rectangle's float bounds in a native object reached through the handle in ptr.
 * Comparison, copying, intersection and every getter and setter are passed to native code.
 * Arguments are ordered x0, x1, y0, y1, so both x bounds come before both y bounds. After dispose,
 * ptr is zero and every accessor throws IllegalStateException through getNtvPointer.
 */
package com.norvovel.eruption.android;

public final class RegionF {
	private native boolean NtvCompare(int ptr, Object region);
	private native void NtvCopy(int ptr, Object region);
	private native int NtvCreate();
	private native void NtvFinalize(int ptr);
	private native float NtvGetX0(int ptr);
	private native float NtvGetX1(int ptr);
	private native float NtvGetY0(int ptr);
	private native float NtvGetY1(int ptr);
	private native boolean NtvIntersect(int ptr, Object rgn, Object newRgn);
	private native void NtvSet(int ptr, float x0, float x1, float y0, float y1);
	public RegionF() {
		int retVal = NtvCreate();
		Object3D.throwEx(retVal);
		ptr = retVal;
	}
	public RegionF(float x0, float x1, float y0, float y1) {
		int retVal = NtvCreate();
		Object3D.throwEx(retVal);
		// NtvSet uses the new handle directly because ptr is still zero, and getNtvPointer would
		// throw.
		NtvSet(retVal, x0, x1, y0, y1);
		ptr = retVal;
	}
	public final boolean compare(RegionF region) {
		return NtvCompare(getNtvPointer(), region);
	}
	public final void copy(RegionF region) {
		NtvCopy(getNtvPointer(), region);
	}
	/**
	 * Clearing ptr after NtvFinalize makes a second call, including the one from finalize, do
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
	final int getNtvPointer() {
		if (ptr == 0) { Object3D.throwEx(Object3D.ERP_IllegalStateException); }
		return ptr;
	}
	public final float getX0() {
		return NtvGetX0(getNtvPointer());
	}
	public final float getX1() {
		return NtvGetX1(getNtvPointer());
	}
	public final float getY0() {
		return NtvGetY0(getNtvPointer());
	}
	public final float getY1() {
		return NtvGetY1(getNtvPointer());
	}
	public final boolean intersect(RegionF rgn, RegionF newRgn) {
		// Only rgn is checked for null; newRgn goes to native code as given.
		if (rgn == null) { Object3D.throwEx(Object3D.ERP_NullPointerException); }
		return NtvIntersect(getNtvPointer(), rgn, newRgn);
	}
	public final void set(float x0, float x1, float y0, float y1) {
		NtvSet(getNtvPointer(), x0, x1, y0, y1);
	}
	private int ptr = 0;
}
