/*
 * Java face of a native camera node that can sit in a node-deformer hierarchy, holds a projection
 * (parallel, perspective with optional optical centre, or frustum) and fog settings, and can be
 * aimed through target and up nodes. Projection and fog values live only on the native side, so
 * each getter reads them back through getNtvPointer() and each setter writes straight through. The
 * NodeDeformerNode methods do no work of their own and forward to the underscore helpers inherited
 * from Animatable. Native calls that return a status pass it to throwEx.
 */
package com.norvovel.eruption.android;

public final class Camera extends Animatable implements NodeDeformerNode {
    /**
     * Projection kind codes, in the form getCameraType() returns them; the names pair them with
     * setParallel, setPerspectiveFov and setFrustum.
     */
    public static final int MCE_CAMERA_TYPE_FRUSTUM = 2;
    public static final int MCE_CAMERA_TYPE_PARALLEL = 0;
    public static final int MCE_CAMERA_TYPE_PERSPECTIVE = 1;
    /**
     * Fog mode codes for setFogType and getFogType.
     */
    public static final int MCE_FOG_TYPE_EXPONENT = 2;
    public static final int MCE_FOG_TYPE_LINEAR = 1;
    public static final int MCE_FOG_TYPE_NONE = 0;

    private static native int NtvCreate();

    private static native float NtvGetAngle(int ptr);

    private static native float NtvGetAspect(int ptr);

    private static native int NtvGetCameraType(int ptr);

    private static native float NtvGetFar(int ptr);

    private static native int NtvGetFogColor(int ptr);

    private static native float NtvGetFogDensity(int ptr);

    private static native float NtvGetFogEnd(int ptr);

    private static native boolean NtvGetFogHint(int ptr);

    private static native float NtvGetFogStart(int ptr);

    private static native int NtvGetFogType(int ptr);

    private static native int NtvGetHeight(int ptr);

    private static native float NtvGetNear(int ptr);

    private static native float NtvGetOpticalCenterX(int ptr);

    private static native float NtvGetOpticalCenterY(int ptr);

    private static native int NtvGetTargetNode(int ptr);

    private static native int NtvGetUpNode(int ptr);

    private static native int NtvGetWidth(int ptr);

    private static native void NtvSetFogColor(int ptr, int color);

    private static native void NtvSetFogDensity(int ptr, float density);

    private static native void NtvSetFogHint(int ptr, boolean hint);

    private static native void NtvSetFogStartEnd(int ptr, float start, float end);

    private static native int NtvSetFogType(int ptr, int type);

    private static native int NtvSetFrustum(int ptr, float left, float right, float bottom, float top, float near, float far);

    private static native int NtvSetParallel(int ptr, int width, int height, float near, float far);

    private static native int NtvSetPerspectiveFov(int ptr, float fovy, float aspect, float near, float far);

    private static native int NtvSetPerspectiveFov_op(int ptr, float fovy, float aspect, float near, float far, float opticalX, float opticalY);

    private static native int NtvSetTargetAndUpNode(int ptr, int targetPtr, int upPtr);

    /**
     * Package-private: adopts an existing native handle instead of creating a new camera.
     */
    Camera(int ntvPointer) {
        setNtvPointer(ntvPointer);
    }

    /**
     * Creates a native camera; the returned handle is handed to throwEx before being stored with
     * setNtvPointerNoRef.
     */
    public Camera() {
        int ptr = NtvCreate();
        throwEx(ptr);
        setNtvPointerNoRef(ptr);
    }

    /**
     * Like every NodeDeformerNode override in this class, this only calls the matching underscore
     * method of Animatable, so placement, transform and visibility behave as for any other
     * animatable node.
     */
    @Override
    public final void addSiblingNode(NodeDeformerNode node, Transform trans) {
        super._addSiblingNode(node, trans);
    }

    public final float getAngle() {
        return NtvGetAngle(getNtvPointer());
    }

    public final float getAspect() {
        return NtvGetAspect(getNtvPointer());
    }

    public final int getCameraType() {
        return NtvGetCameraType(getNtvPointer());
    }

    public final float getFar() {
        return NtvGetFar(getNtvPointer());
    }

    public final int getFogColor() {
        return NtvGetFogColor(getNtvPointer());
    }

    public final float getFogDensity() {
        return NtvGetFogDensity(getNtvPointer());
    }

    public final float getFogEnd() {
        return NtvGetFogEnd(getNtvPointer());
    }

    public final boolean getFogHint() {
        return NtvGetFogHint(getNtvPointer());
    }

    public final float getFogStart() {
        return NtvGetFogStart(getNtvPointer());
    }

    public final int getFogType() {
        return NtvGetFogType(getNtvPointer());
    }

    public final int getHeight() {
        return NtvGetHeight(getNtvPointer());
    }

    public final float getNear() {
        return NtvGetNear(getNtvPointer());
    }

    public final float getOpticalCenterX() {
        return NtvGetOpticalCenterX(getNtvPointer());
    }

    public final float getOpticalCenterY() {
        return NtvGetOpticalCenterY(getNtvPointer());
    }

    @Override
    public final NodeDeformer getParent() {
        return super._getParent();
    }

    @Override
    public final int getParentIndex() {
        return super._getParentIndex();
    }

    /**
     * Native code returns a handle, which getLocalRef maps back to its Java wrapper; the cast
     * assumes that object implements NodeDeformerNode.
     */
    public final NodeDeformerNode getTargetNode() {
        return (NodeDeformerNode) getLocalRef(NtvGetTargetNode(getNtvPointer()));
    }

    @Override
    public final void getToWorldTransform(Transform trans) {
        super._getToWorldTransform(trans);
    }

    @Override
    public final void getTransform(Transform trans) {
        super._getTransform(trans);
    }

    public final NodeDeformerNode getUpNode() {
        return (NodeDeformerNode) getLocalRef(NtvGetUpNode(getNtvPointer()));
    }

    public final int getWidth() {
        return NtvGetWidth(getNtvPointer());
    }

    @Override
    public final boolean isVisible() {
        return super._isVisible();
    }

    @Override
    public final void mulScale(Vector3D scale) {
        super._mulScale(scale);
    }

    @Override
    public final void removeFromParent() {
        super._removeFromParent();
    }

    @Override
    public final void resetTransform() {
        super._resetTransform();
    }

    /**
     * The fog setters down to setFogStartEnd call natives that return nothing, so unlike
     * setFogType no status reaches throwEx.
     */
    public final void setFogColor(int color) {
        NtvSetFogColor(getNtvPointer(), color);
    }

    public final void setFogDensity(float density) {
        NtvSetFogDensity(getNtvPointer(), density);
    }

    public final void setFogHint(boolean hint) {
        NtvSetFogHint(getNtvPointer(), hint);
    }

    /**
     * Start and end are set in one native call, so the pair always changes together.
     */
    public final void setFogStartEnd(float start, float end) {
        NtvSetFogStartEnd(getNtvPointer(), start, end);
    }

    /**
     * This native returns a status, which goes to throwEx, so an unaccepted type code can be
     * reported.
     */
    public final void setFogType(int type) {
        throwEx(NtvSetFogType(getNtvPointer(), type));
    }

    public final void setFrustum(float left, float right, float bottom, float top, float near, float far) {
        throwEx(NtvSetFrustum(getNtvPointer(), left, right, bottom, top, near, far));
    }

    @Override
    public final void setIdentity() {
        super._setIdentity();
    }

    public final void setParallel(int width, int height, float near, float far) {
        throwEx(NtvSetParallel(getNtvPointer(), width, height, near, far));
    }

    /**
     * The six-argument overload below adds an optical centre and goes to a separate native
     * function.
     */
    public final void setPerspectiveFov(float fovy, float aspect, float near, float far) {
        throwEx(NtvSetPerspectiveFov(getNtvPointer(), fovy, aspect, near, far));
    }

    public final void setPerspectiveFov(float fovy, float aspect, float near, float far, float opticalX, float opticalY) {
        throwEx(NtvSetPerspectiveFov_op(getNtvPointer(), fovy, aspect, near, far, opticalX, opticalY));
    }

    @Override
    public final void setRotateEuler(int order, Vector3D angle) {
        super._setRotateEuler(order, angle);
    }

    /**
     * Either node may be null and is then sent as handle 0. A non-null node must also be an
     * Object3D, since only that gives it a native handle; otherwise error code 1 is handed to
     * throwEx, the target being checked before the up node. Example: a null target with an
     * Object3D up node sends (0, upHandle) to the native call.
     */
    public final void setTargetAndUpNode(NodeDeformerNode targetNode, NodeDeformerNode upNode) {
        int targetPointer = 0;
        int upPointer = 0;
        if (targetNode != null) {
            if (targetNode instanceof Object3D) {
                targetPointer = ((Object3D) targetNode).getNtvPointer();
            } else {
                throwEx(1);
            }
        }
        if (upNode != null) {
            if (upNode instanceof Object3D) {
                upPointer = ((Object3D) upNode).getNtvPointer();
            } else {
                throwEx(1);
            }
        }
        throwEx(NtvSetTargetAndUpNode(getNtvPointer(), targetPointer, upPointer));
    }

    @Override
    public final void setTransform(Transform trans) {
        super._setTransform(trans);
    }

    @Override
    public final void setTranslate(Vector3D trans) {
        super._setTranslate(trans);
    }

    @Override
    public final void setVisible(boolean sw) {
        super._setVisible(sw);
    }
}
