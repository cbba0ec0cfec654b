/*
 * Base class for the scene objects that createInstance can build. It holds a native handle in ptr,
 * turns the int status codes returned by native calls into Java exceptions, and wraps a handle in
 * the right subclass by asking native code for its class type. A native result is either a handle
 * or a small code: throwEx treats values below ERP_EXS_LENGTH as codes, and getLocalRef treats
 * them as no object. Each underscore method makes one native transform or hierarchy call and
 * passes its result to throwEx.
 */
package com.norvovel.eruption.android;

import java.io.IOException;

public abstract class Object3D {
	/**
	 * Class type codes returned by NtvGetClassType and matched in createInstance.
	 */
	public static final int MCE_CLASS_TYPE_ACTION = 13;
	public static final int MCE_CLASS_TYPE_ACTIONCONTROLLER = 18;
	public static final int MCE_CLASS_TYPE_ACTIONTABLE = 14;
	public static final int MCE_CLASS_TYPE_APPEARANCE = 15;
	public static final int MCE_CLASS_TYPE_BONE = 19;
	public static final int MCE_CLASS_TYPE_BONEDEFORMER = 7;
	public static final int MCE_CLASS_TYPE_CAMERA = 16;
	public static final int MCE_CLASS_TYPE_EFFECTSOURCE = 21;
	public static final int MCE_CLASS_TYPE_FIGURE = 10;
	public static final int MCE_CLASS_TYPE_GEOMETRICSHAPE = 22;
	public static final int MCE_CLASS_TYPE_GRAPHICS3D = 2;
	public static final int MCE_CLASS_TYPE_INDEXBUFFER = 4;
	public static final int MCE_CLASS_TYPE_INTERSECTIONATTRIBUTES = 25;
	public static final int MCE_CLASS_TYPE_LIGHT = 17;
	public static final int MCE_CLASS_TYPE_MORPHDEFORMER = 9;
	public static final int MCE_CLASS_TYPE_NODEDEFORMER = 8;
	public static final int MCE_CLASS_TYPE_OBJECT3D = 1;
	public static final int MCE_CLASS_TYPE_PARTICLE = 20;
	public static final int MCE_CLASS_TYPE_TEXTURE = 11;
	public static final int MCE_CLASS_TYPE_TEXTURETABLE = 12;
	public static final int MCE_CLASS_TYPE_TRACKBALL = 27;
	public static final int MCE_CLASS_TYPE_TRANSFORMTREE = 5;
	public static final int MCE_CLASS_TYPE_VERTEXBUFFER = 3;
	/**
	 * Status codes from native calls; each one is also the index of its exception in exs.
	 */
	static final int ERP_ArithmeticException = 6;
	static final int ERP_IOException = 7;
	static final int ERP_IllegalArgumentException = 1;
	static final int ERP_IllegalDataException = 8;
	static final int ERP_IllegalStateException = 4;
	static final int ERP_IndexOutOfBoundsException = 3;
	static final int ERP_NoException = 0;
	static final int ERP_NotEnoughMemory = 5;
	static final int ERP_NullPointerException = 2;
	static final int ERP_UnsupportedOperationException = 9;
	/**
	 * Indexed by status code. Slots 0, 5 and 7 are null because throwEx never throws from them: 0
	 * is success, 5 goes to oom and 7 is left to throwIOE. Each instance is created once and
	 * thrown again on every use.
	 */
	private static final RuntimeException[] exs = {
		null, new IllegalArgumentException(), new NullPointerException(), new IndexOutOfBoundsException(), new IllegalStateException(), null, new ArithmeticException(), null, new IllegalDataException(), new UnsupportedOperationException()
	};
	private static final Error oom = new OutOfMemoryError();
	/**
	 * Ten entries, so 10 is the smallest value treated as a handle rather than a status code.
	 */
	static final int ERP_EXS_LENGTH = exs.length;
	private static native int NtvAddSiblingNode(int ptr, int sibling, Object cs);
	private static native int NtvFindObject3D(int ptr, int id, int type);
	private static native int NtvFindObject3D_a(int ptr, int id, int type, int[] objPtrs);
	static native int NtvGetClassType(int ptr);
	private static native int NtvGetParent(int ptr);
	private static native int NtvGetParentIndex(int ptr, int[] exResult);
	private static native int NtvGetToWorldTransform(int ptr, Object tr);
	private static native int NtvGetTransform(int ptr, Object t);
	private static native int NtvGetUserId(int ptr);
	private static native boolean NtvIsRenderEnable(int ptr);
	private static native boolean NtvIsVisible(int ptr, int[] exResult);
	private static native int NtvMulScale(int ptr, Object sc);
	static native void NtvRef(int ptr);
	private native static int NtvRemoveFromParent(int ptr);
	private native static int NtvResetTransform(int ptr);
	private native static int NtvSetIdentity(int ptr);
	private native static void NtvSetRenderEnable(int ptr, boolean enable);
	private native static int NtvSetRotateEuler(int ptr, int axis, Object r);
	private native static int NtvSetTransform(int ptr, Object t);
	private native static int NtvSetTranslate(int ptr, Object t);
	private native static void NtvSetUserId(int ptr, int userId);
	private native static int NtvSetVisible(int ptr, boolean enable);
	static native void NtvUnref(int ptr);
	/**
	 * Wraps the handle in the subclass matching its native class type. A type with no case, such
	 * as MCE_CLASS_TYPE_GRAPHICS3D, leaves ret null. Construction runs between Eruption.setLocal
	 * and Eruption.resetLocal.
	 */
	static final Object3D createInstance(int ptr) {
		Object3D ret = null;
		Eruption.setLocal();
		switch (NtvGetClassType(ptr)) {
		case Object3D.MCE_CLASS_TYPE_VERTEXBUFFER:
			ret = new VertexBuffer(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_INDEXBUFFER:
			ret = new IndexBuffer(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_TRANSFORMTREE:
			ret = new TransformTree(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_BONEDEFORMER:
			ret = new BoneDeformer(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_NODEDEFORMER:
			ret = new NodeDeformer(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_MORPHDEFORMER:
			ret = new MorphDeformer(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_FIGURE:
			ret = new Figure(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_TEXTURE:
			ret = new Texture(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_TEXTURETABLE:
			ret = new TextureTable(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_ACTION:
			ret = new Action(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_ACTIONTABLE:
			ret = new ActionTable(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_APPEARANCE:
			ret = new Appearance(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_CAMERA:
			ret = new Camera(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_LIGHT:
			ret = new Light(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_ACTIONCONTROLLER:
			ret = new ActionController(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_BONE:
			ret = new Bone(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_PARTICLE:
			ret = new Particle(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_EFFECTSOURCE:
			ret = new EffectSource(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_GEOMETRICSHAPE:
			ret = new GeometricShape(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_INTERSECTIONATTRIBUTES:
			ret = new IntersectionAttributes(ptr);
			break;
		case Object3D.MCE_CLASS_TYPE_TRACKBALL:
			ret = new TrackBall(ptr);
			break;
		}
		Eruption.resetLocal();
		return ret;
	}
	/**
	 * Values below 10, including 0 and negatives, count as no object and give null.
	 */
	static final Object3D getLocalRef(int ptr) {
		return (ptr < ERP_EXS_LENGTH) ? null : createInstance(ptr);
	}
	/**
	 * Throws only for codes 1 to 9 other than 7. Code 5 throws the shared OutOfMemoryError, and
	 * the rest throw their exs entry. Zero, 7, negatives and values of 10 or more return normally,
	 * so a valid handle passes through unchanged.
	 */
	static final void throwEx(int ex) {
		if ((ex > ERP_NoException) && (ex < ERP_EXS_LENGTH)) {
			if (ex != ERP_IOException) {
				if (ex != ERP_NotEnoughMemory) {
					throw exs[ex];
				}
				throw oom;
			}
		}
	}
	/**
	 * Handles code 7, which throwEx skips. A new checked IOException is created on each call.
	 */
	static final void throwIOE(int ex) throws IOException {
		if (ex == ERP_IOException) {
			throw new IOException();
		}
	}
	/**
	 * sibling must also be an Object3D to have a native handle. Any other implementation gives
	 * IllegalArgumentException, and null is sent as handle 0.
	 */
	final void _addSiblingNode(NodeDeformerNode sibling, Transform transform) {
		int siblingPtr = 0;
		if (sibling != null) {
			if (sibling instanceof Object3D) {
				siblingPtr = ((Object3D)sibling).getNtvPointer();
			} else {
				throwEx(ERP_IllegalArgumentException);
			}
		}
		throwEx(NtvAddSiblingNode(getNtvPointer(), siblingPtr, transform));
	}
	final NodeDeformer _getParent() {
		int parentPtr = NtvGetParent(getNtvPointer());
		// The result is checked as a status code before it is wrapped as a handle.
		throwEx(parentPtr);
		return (NodeDeformer)getLocalRef(parentPtr);
	}
	final int _getParentIndex() {
		// The return value carries the result, so the status comes back through the shared
		// Eruption.ex array. ex[0] is cleared first so that a code left by an earlier call is not
		// thrown.
		int[] ex = Eruption.ex;
		ex[0] = 0;
		int retVal = NtvGetParentIndex(getNtvPointer(), ex);
		throwEx(ex[0]);
		return retVal;
	}
	final void _getToWorldTransform(Transform transform) {
		throwEx(NtvGetToWorldTransform(getNtvPointer(), transform));
	}
	final void _getTransform(Transform transform) {
		throwEx(NtvGetTransform(getNtvPointer(), transform));
	}
	final boolean _isVisible() {
		int[] ex = Eruption.ex;
		ex[0] = 0;
		boolean retVal = NtvIsVisible(getNtvPointer(), ex);
		throwEx(ex[0]);
		return retVal;
	}
	final void _mulScale(Vector3D scale) {
		throwEx(NtvMulScale(getNtvPointer(), scale));
	}
	final void _removeFromParent() {
		throwEx(NtvRemoveFromParent(getNtvPointer()));
	}
	final void _resetTransform() {
		throwEx(NtvResetTransform(getNtvPointer()));
	}
	final void _setIdentity() {
		throwEx(NtvSetIdentity(getNtvPointer()));
	}
	final void _setRotateEuler(int axis, Vector3D r) {
		throwEx(NtvSetRotateEuler(getNtvPointer(), axis, r));
	}
	final void _setTransform(Transform transform) {
		throwEx(NtvSetTransform(getNtvPointer(), transform));
	}
	/**
	 * Native handle; 0 when unset or disposed.
	 */
	private int ptr = 0;
	final void _setTranslate(Vector3D t) {
		throwEx(NtvSetTranslate(getNtvPointer(), t));
	}
	final void _setVisible(boolean enable) {
		throwEx(NtvSetVisible(getNtvPointer(), enable));
	}
	/**
	 * Releases this wrapper's reference with NtvUnref and clears ptr, so repeated calls do
	 * nothing.
	 */
	public void dispose() {
		if (ptr != 0) {
			NtvUnref(ptr);
			ptr = 0;
		}
	}
	public boolean equals(Object obj) {
		// Two objects are equal when both wrap the same handle. If the other object is disposed,
		// its getNtvPointer throws IllegalStateException.
		return (obj instanceof Object3D) ? (ptr == ((Object3D)obj).getNtvPointer()) : false;
	}
	protected void finalize() throws Throwable {
		try { dispose(); } finally { super.finalize(); }
	}
	public final int findObject3D(int id, int type, Object3D[] objs) {
		// objPtrs matches objs in length and receives the handles. The native result is a count
		// that may exceed objs.length: with three slots and a count of 5, slots 0 to 2 are filled
		// and 5 is returned. Slots past the count are left as they were, and with objs null only
		// the count is returned.
		int[] objPtrs = (objs != null) ? new int[objs.length] : null;
		int retVal = NtvFindObject3D_a(getNtvPointer(), id, type, objPtrs);
		if (objs != null) {
			for (int i = 0; ((i < retVal) && (i < objs.length)); i++) {
				objs[i] = getLocalRef(objPtrs[i]); objPtrs[0] = 0;
			}
		}
		return retVal;
	}
	public final Object3D findObject3D(int id, int type) {
		// A returned value below 10 gives null, so a missing object and a status code look the
		// same here.
		return getLocalRef(NtvFindObject3D(getNtvPointer(), id, type));
	}
	public final int getClassType() {
		return NtvGetClassType(getNtvPointer());
	}
	final int getNtvPointer() {
		if (ptr == 0) { throw exs[ERP_IllegalStateException]; }
		return ptr;
	}
	public final int getUserId() {
		return NtvGetUserId(getNtvPointer());
	}
	/**
	 * Matches equals because both use ptr; the value becomes 0 after dispose.
	 */
	public int hashCode() {
		return ptr;
	}
	public boolean isDisposed() {
		return ptr == 0;
	}
	public final boolean isRenderEnable() {
		return NtvIsRenderEnable(getNtvPointer());
	}
	/**
	 * NtvRef is called before the handle is stored, so dispose's single NtvUnref balances it;
	 * setNtvPointerNoRef stores the handle without adding a reference.
	 */
	final void setNtvPointer(int ptr) {
		NtvRef(ptr); this.ptr = ptr;
	}
	final void setNtvPointerNoRef(int ptr) {
		this.ptr = ptr;
	}
	public final void setRenderEnable(boolean enable) {
		NtvSetRenderEnable(getNtvPointer(), enable);
	}
	public final void setUserId(int userId) {
		NtvSetUserId(getNtvPointer(), userId);
	}
}
