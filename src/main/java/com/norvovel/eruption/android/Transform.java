/*
 * Holds a native 4x4 matrix through an int handle and lets callers set, read, multiply, invert and
 * transpose it, and apply it to Vector3D positions. Unlike Texture it does not extend Object3D and
 * manages its own handle: ptr is 0 after dispose, and getNtvPointer reports code 4 through
 * Object3D.throwEx when ptr is 0. Other Transform and Vector3D arguments go to native code as Java
 * objects rather than as handles. finalize calls dispose, so an instance that was never disposed
 * explicitly is still released when it is collected.
 */
package com.norvovel.eruption.android;

public final class Transform
{
	/**
	 * Axis orders for the idx argument of setRotateEuler, numbered 0 to 5.
	 */
	public static final int MCE_ROTATE_EULER_XYZ	= 0;
	public static final int MCE_ROTATE_EULER_XZY	= 1;
	public static final int MCE_ROTATE_EULER_YXZ	= 2;
	public static final int MCE_ROTATE_EULER_YZX	= 3;
	public static final int MCE_ROTATE_EULER_ZXY	= 4;
	public static final int MCE_ROTATE_EULER_ZYX	= 5;
	
	private int ptr = 0;
	
	private native static int NtvCreate();
	public Transform()
	{
		int ntvPointer = NtvCreate();
		Object3D.throwEx( ntvPointer );
		ptr = ntvPointer;
	}

	private native static int NtvSet(int ntvPointer, float[] m4x4);
	public Transform(float[] m4x4)
	{
		// The handle is stored before NtvSet runs, so if setting the matrix values fails, dispose
		// or finalize can still release the native matrix.
		int ntvPointer = NtvCreate();
		Object3D.throwEx( ntvPointer );
		ptr = ntvPointer;
		Object3D.throwEx( NtvSet(ntvPointer, m4x4) );
	}
	
	private native static void NtvFinalize(int ntvPointer);
	@Override
	protected final void finalize() throws Throwable
	{
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}
	
	private native static int NtvCopy(int ntvPointer, Object srcTrans);
	public final void copy(Transform srcTrans)
	{
		Object3D.throwEx( NtvCopy(getNtvPointer(), srcTrans) );
	}
	
	private native static int NtvGet(int ntvPointer, float[] m4x4);
	public final void get(float[] m4x4)
	{
		Object3D.throwEx( NtvGet(getNtvPointer(), m4x4) );
	}
	
	final int getNtvPointer()
	{
		if (ptr == 0) {
			// Code 4 marks a transform used while ptr is 0, that is, after dispose.
			Object3D.throwEx(4);
		}
		
		return ptr;
	}
	
	private native static int NtvMultiply(int ntvPointer, Object trans);
	public final void multiply(Transform trans)
	{
		Object3D.throwEx( NtvMultiply(getNtvPointer(), trans) );
	}
	
	private native static int NtvMultiply2(int ntvPointer, Object TransL, Object TransR);
	public final void multiply(Transform TransL, Transform TransR)
	{
		Object3D.throwEx( NtvMultiply2(getNtvPointer(), TransL, TransR) );
	}
	
	public final void dispose()
	{
		// The ptr check means repeated dispose calls, including the one from finalize, free the
		// native matrix only once.
		if (ptr != 0) {
			NtvFinalize(ptr);
			ptr = 0;
		}
	}
	
	public final void set(float[] m4x4)
	{
		Object3D.throwEx( NtvSet(getNtvPointer(), m4x4) );
	}
	
	private native static void NtvSetIdentity(int ntvPointer);
	public final void setIdentity()
	{
		// setIdentity and the float forms of setScale and setTranslate return no status, so there
		// is nothing to pass to throwEx.
		NtvSetIdentity(getNtvPointer());
	}
	
	private native static int NtvSetInvert(int ntvPointer, Object src);
	public final void setInvert(Transform src)
	{
		Object3D.throwEx( NtvSetInvert(getNtvPointer(), src) );
	}
	
	private native static int NtvSetRotate(int ntvPointer, Object axis, float deg);
	public final void setRotate(Vector3D axis, float deg)
	{
		Object3D.throwEx( NtvSetRotate(getNtvPointer(), axis, deg) );
	}
	
	private native static int NtvSetRotateEuler(int ntvPointer, int idx, Object rot);
	public final void setRotateEuler(int idx, Vector3D rot)
	{
		Object3D.throwEx( NtvSetRotateEuler(getNtvPointer(), idx, rot) );
	}
	
	private native static void NtvSetScale(int ntvPointer, float x, float y, float z);
	public final void setScale(float x, float y, float z)
	{
		NtvSetScale(getNtvPointer(), x, y, z);
	}
	
	private native static int NtvSetScale_v(int ntvPointer, Object v);
	public final void setScale(Vector3D v)
	{
		Object3D.throwEx( NtvSetScale_v(getNtvPointer(), v) );
	}
	
	private native static void NtvSetTranslate(int ntvPointer, float x, float y, float z);
	public final void setTranslate(float x, float y, float z)
	{
		NtvSetTranslate(getNtvPointer(), x, y, z);
	}
	
	private native static int NtvSetTranslate_v(int ntvPointer, Object v);
	public final void setTranslate(Vector3D v)
	{
		Object3D.throwEx( NtvSetTranslate_v(getNtvPointer(), v) );
	}
	
	private native static int NtvSetTranspose(int ntvPointer, Object src);
	public final void setTranspose(Transform src)
	{
		Object3D.throwEx( NtvSetTranspose(getNtvPointer(), src) );
	}
	
	private native static int NtvTransPosition_v(int ntvPointer, Object pos);
	public final void transPosition(Vector3D pos)
	{
		Object3D.throwEx( NtvTransPosition_v(getNtvPointer(), pos) );
	}
	
	private native static int NtvTransPosition_v2(int ntvPointer, Object srcPos, Object dstPos);
	public final void transPosition(Vector3D srcPos, Vector3D dstPos)
	{
		Object3D.throwEx( NtvTransPosition_v2(getNtvPointer(), srcPos, dstPos) );
	}
}
