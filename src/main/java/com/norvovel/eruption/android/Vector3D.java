/*
 * Holds a native three-component vector through an int handle and offers vector arithmetic,
 * passing operand vectors to native code as Java objects next to this vector's handle. Like
 * Transform it keeps its own handle: ptr is 0 after dispose, getNtvPointer reports code 4 when ptr
 * is 0, and finalize calls dispose. Methods that take other vectors report code 2 through
 * Object3D.throwEx for a null argument before any native call.
 */
package com.norvovel.eruption.android;

public final class Vector3D
{
	private int ptr = 0;
	
	private native int NtvAdd(int ntvPointer, Object vecL, Object vecR);
	private native int NtvCreate();
	private native void NtvCross(int ntvPointer, Object cross2);
	private native void NtvCross2(int ntvPointer, Object vec, Object cross2);
	private native float NtvDistance(int ntvPointer, Object cross2);
	private native float NtvDot(int ntvPointer, Object cross2);
	private native void NtvFinalize(int ntvPointer);
	private native float NtvGetX(int ntvPointer);
	private native float NtvGetY(int ntvPointer);
	private native float NtvGetZ(int ntvPointer);
	private native int NtvMul(int ntvPointer, Object src, float m);
	private native void NtvNormalize(int ntvPointer, Object src);
	private native void NtvSet(int ntvPointer, float x, float y, float z);
	private native int NtvSet_v(int ntvPointer, Object vec);
	private native int NtvSub(int ntvPointer, Object vecL, Object vecR);
	
	public static final float length(float x, float y, float z)
	{
		// Needs no native handle; for (3, 4, 0) the sum of squares is 25, which is passed to
		// Util3D.sqrt.
		return Util3D.sqrt(x*x + y*y + z*z);
	}
	
	public Vector3D()
	{
		int out = NtvCreate();
		Object3D.throwEx( out );
		ptr = out;
	}
	
	public Vector3D(float x, float y, float z)
	{
		int ntvPointer = NtvCreate();
		Object3D.throwEx( ntvPointer );
		ptr = ntvPointer;
		NtvSet(ptr, x, y, z);
	}
	
	/**
	 * The native vector is created and stored before the null check, so a null vec still leaves a
	 * handle that dispose or finalize releases.
	 */
	public Vector3D(Vector3D vec)
	{
		int ntvPointer = NtvCreate();
		Object3D.throwEx( ntvPointer );
		ptr = ntvPointer;
		
		if (vec == null) {
			Object3D.throwEx(2);
		}
		Object3D.throwEx( NtvSet_v(ptr, vec) );
	}
	
	public final void add(Vector3D vecL, Vector3D vecR)
	{
		if (vecL == null || vecR == null) {
			Object3D.throwEx(2);
		}
		NtvAdd(getNtvPointer(), vecL, vecR);
	}
	
	public final void cross(Vector3D cross2)
	{
		if (cross2 == null) {
			Object3D.throwEx(2);
		}
		NtvCross(getNtvPointer(), cross2);
	}
	
	public final void cross(Vector3D vec, Vector3D cross2)
	{
		if (cross2 == null || vec == null) {
			Object3D.throwEx(2);
		}
		NtvCross2(getNtvPointer(), vec, cross2);
	}
	
	public final void dispose()
	{
		// The ptr check lets dispose run more than once, as when finalize follows an explicit
		// call, without finalizing the native vector twice.
		if (ptr != 0) {
			NtvFinalize(ptr);
			ptr = 0;
		}
	}
	
	public final float distance(Vector3D vec)
	{
		if (vec == null) {
			Object3D.throwEx(2);
		}
		return NtvDistance(getNtvPointer(), vec);
	}
	
	public final float dot(Vector3D dot)
	{
		if (dot == null) {
			Object3D.throwEx(2);
		}
		return NtvDot(getNtvPointer(), dot);
	}
	
	@Override
	protected final void finalize() throws Throwable
	{
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}
	
	final int getNtvPointer()
	{
		if (ptr == 0) {
			Object3D.throwEx(4);
		}
		
		return ptr;
	}
	
	public final float getX()
	{
		return NtvGetX(getNtvPointer());
	}
	
	public final float getY()
	{
		return NtvGetY(getNtvPointer());
	}
	
	public final float getZ()
	{
		return NtvGetZ(getNtvPointer());
	}
	
	public final void mul(Vector3D src, float m)
	{
		if (src == null) {
			Object3D.throwEx(2);
		}
		NtvMul(getNtvPointer(), src, m);
	}
	
	public final void normalize(Vector3D src)
	{
		if (src == null) {
			Object3D.throwEx(2);
		}
		NtvNormalize(getNtvPointer(), src);
	}
	
	public final void set(float x, float y, float z)
	{
		// Unlike set(Vector3D), this native call returns no status to check.
		NtvSet(getNtvPointer(), x, y, z);
	}
	
	public final void set(Vector3D vec)
	{
		if (vec == null) {
			Object3D.throwEx(2);
		}
		Object3D.throwEx( NtvSet_v(getNtvPointer(), vec) );
	}
	
	public final void sub(Vector3D vecL, Vector3D vecR)
	{
		if (vecL == null || vecR == null) {
			Object3D.throwEx(2);
		}
		NtvSub(getNtvPointer(), vecL, vecR);
	}
}
