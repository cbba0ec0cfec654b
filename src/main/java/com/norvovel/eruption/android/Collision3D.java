/*
 * Static collision and visibility queries that run in native code: shape against shape, ray or
 * triangle against one shape or the shapes of a Figure, a figure or vertex buffer against a
 * camera's view volume, and a figure's drawn region. Each method turns wrapper arguments into
 * native handles (0 for null), passes transforms and vectors as objects, resets Eruption.ex[0],
 * calls the native function, then hands ex[0] to throwEx. Queries that report hit shapes or index
 * buffers get them back as an int array of handles, mapped to Java objects with
 * Object3D.getLocalRef and written into the caller's array.
 */
package com.norvovel.eruption.android;

public final class Collision3D {
    /**
     * Flag values for the ishitGs and flags arguments; being 1, 2 and 4 they can be combined with
     * |, e.g. MCE_ISHIT_NOT_NODEDEFORMER_GS | MCE_ISHIT_NOT_INDEXBUFFER_GS gives 5.
     */
    public static final int MCE_ISHIT_NOT_FIGURE_GS = 2;
    public static final int MCE_ISHIT_NOT_INDEXBUFFER_GS = 4;
    public static final int MCE_ISHIT_NOT_NODEDEFORMER_GS = 1;

    private static native int NtvGetDrawRegion(int figurePtr, Object figureTrans, int g3dPtr, Object region);

    private static native boolean NtvIsHitGeometricShapeToGeometricShape(int shapePtrA, int shapePtrB, Object transA, Object transB, boolean[] rvec, int[] err);

    private static native boolean NtvIsHitGeometricShapeToGeometricShapeInFigure(int shapePtr, int figurePtr, Object shapeTrans, Object figureTrans, int[] hitPtrs, int[] hitLength, int flags, int[] err);

    private static native boolean NtvIsHitRayToGeometricShape(Object fromPos, Object toPos, int shapePtr, Object shapeTrans, Object crossPos, int[] err);

    private static native boolean NtvIsHitRayToGeometricShapeInFigure(Object fromPos, Object toPos, int figurePtr, Object figureTrans, int[] hitPtrs, int[] hitLength, int flags, int[] err);

    private static native boolean NtvIsHitTriangleToGeometricShape(Object pos0, Object pos1, Object pos2, int shapePtr, Object shapeTrans, int[] err);

    private static native boolean NtvIsHitTriangleToGeometricShapeInFigure(Object pos0, Object pos1, Object pos2, int figurePtr, Object figureTrans, int[] hitPtrs, int[] hitLength, int flags, int[] err);

    private static native boolean NtvIsInViewVolume(int figurePtr, Object figureTrans, int cameraPtr, Object cameraTrans, int[] bufferPtrs, int[] bufferLength, int flags, int[] err);

    private static native boolean NtvIsInViewVolume_at(int figurePtr, Object figureTrans, int cameraPtr, Object pos0, Object pos1, Object pos2, int[] bufferPtrs, int[] bufferLength, int flags, int[] err);

    private static native boolean NtvIsInViewVolume_vb(int vbPtr, int ibPtr, Object vbTrans, int cameraPtr, Object cameraTrans, int indexNum, int[] err);

    private static native boolean NtvIsInViewVolume_vb_at(int vbPtr, int ibPtr, Object vbTrans, int cameraPtr, Object pos0, Object pos1, Object pos2, int indexNum, int[] err);

    /**
     * The native return value is a status code handed straight to throwEx, unlike the isHit
     * methods, which report through Eruption.ex.
     */
    public static final void getDrawRegion(Figure figure, Transform figureB2mTrans, Graphics3D g3d, RegionI region) {
        int figurePointer = 0;
        int g3dPointer = 0;
        if (figure != null) {
            figurePointer = figure.getNtvPointer();
        }
        if (g3d != null) {
            g3dPointer = g3d.getNtvPointer();
        }
        Object3D.throwEx(NtvGetDrawRegion(figurePointer, figureB2mTrans, g3dPointer, region));
    }

    /**
     * hitShapeA is optional: when given, a handle array of the same length is allocated for native
     * code to fill, and hitBufferLengthA[0], if supplied, is read back afterwards as the count of
     * entries.
     */
    public static final boolean isHit(GeometricShape geoShape, Figure figure, Transform geoShapeB2mTrans, Transform figureB2mTrans, GeometricShape[] hitShapeA, int[] hitBufferLengthA, int ishitGs) {
        int geoShapePointer = 0;
        int figurePointer = 0;
        if (geoShape != null) {
            geoShapePointer = geoShape.getNtvPointer();
        }
        if (figure != null) {
            figurePointer = figure.getNtvPointer();
        }
        int[] hitShapePtrA = null;
        int length = 0;
        if (hitShapeA != null) {
            length = hitShapeA.length;
            hitShapePtrA = new int[length];
        }
        // the native side reports its error code through Eruption.ex
        Eruption.ex[0] = 0;
        boolean result = NtvIsHitGeometricShapeToGeometricShapeInFigure(geoShapePointer, figurePointer, geoShapeB2mTrans, figureB2mTrans, hitShapePtrA, hitBufferLengthA, ishitGs, Eruption.ex);
        Object3D.throwEx(Eruption.ex[0]);
        // Copy hits back until the reported count, the caller's array length or the first zero
        // handle, whichever comes first. Example: length 4, hitBufferLengthA[0] == 3 and handles
        // {h1, h2, 0, 0} set hitShapeA[0] and [1] and leave slots 2 and 3 as they were.
        if (hitShapePtrA != null) {
            // With no count array, the array length is the bound and only the zero-handle test
            // ends the loop early.
            int hittedLength = hitBufferLengthA != null ? hitBufferLengthA[0] : length;
            for (int idx = 0; idx < hittedLength && idx < length && hitShapePtrA[idx] != 0; idx++) {
                hitShapeA[idx] = (GeometricShape) Object3D.getLocalRef(hitShapePtrA[idx]);
                hitShapePtrA[idx] = 0;
            }
        }
        return result;
    }

    public static final boolean isHit(GeometricShape geoShapeA, GeometricShape geoShapeB, Transform geoShapeAB2mTrans, Transform geoShapeBB2mTrans, boolean[] rvecA) {
        int geoShapePtrA = 0;
        int geoShapePtrB = 0;
        if (geoShapeA != null) {
            geoShapePtrA = geoShapeA.getNtvPointer();
        }
        if (geoShapeB != null) {
            geoShapePtrB = geoShapeB.getNtvPointer();
        }
        // Cleared before every native call because Eruption.ex is one shared static slot;
        // otherwise a code left by an earlier query could reach throwEx.
        Eruption.ex[0] = 0;
        boolean result = NtvIsHitGeometricShapeToGeometricShape(geoShapePtrA, geoShapePtrB, geoShapeAB2mTrans, geoShapeBB2mTrans, rvecA, Eruption.ex);
        Object3D.throwEx(Eruption.ex[0]);
        return result;
    }

    /**
     * Ray from fromPos to toPos against the shapes of model; the hit buffer is handled as in the
     * shape-in-figure isHit, stop at the first zero handle included.
     */
    public static final boolean isHit(Vector3D fromPos, Vector3D toPos, Figure model, Transform modelB2mTrans, GeometricShape[] hitShapeA, int[] hitBufferLengthA, int ishitGs) {
        int modelPtr = 0;
        if (model != null) {
            modelPtr = model.getNtvPointer();
        }
        int[] hitShapePtrArrayA = null;
        int length = 0;
        if (hitShapeA != null) {
            length = hitShapeA.length;
            hitShapePtrArrayA = new int[length];
        }
        Eruption.ex[0] = 0;
        boolean result = NtvIsHitRayToGeometricShapeInFigure(fromPos, toPos, modelPtr, modelB2mTrans, hitShapePtrArrayA, hitBufferLengthA, ishitGs, Eruption.ex);
        Object3D.throwEx(Eruption.ex[0]);
        if (hitShapePtrArrayA != null) {
            int hittedLength = hitBufferLengthA != null ? hitBufferLengthA[0] : length;
            for (int idx = 0; idx < hittedLength && idx < length && hitShapePtrArrayA[idx] != 0; idx++) {
                hitShapeA[idx] = (GeometricShape) Object3D.getLocalRef(hitShapePtrArrayA[idx]);
                hitShapePtrArrayA[idx] = 0;
            }
        }
        return result;
    }

    /**
     * Ray against a single shape; crossPos goes straight to native code and is not read here.
     */
    public static final boolean isHit(Vector3D fromPos, Vector3D toPos, GeometricShape geoShape, Transform geoShapeB2mTrans, Vector3D crossPos) {
        int geoShapePointer = 0;
        if (geoShape != null) {
            geoShapePointer = geoShape.getNtvPointer();
        }
        Eruption.ex[0] = 0;
        boolean result = NtvIsHitRayToGeometricShape(fromPos, toPos, geoShapePointer, geoShapeB2mTrans, crossPos, Eruption.ex);
        Object3D.throwEx(Eruption.ex[0]);
        return result;
    }

    /**
     * Triangle fromPos, p1Pos, p2Pos against the shapes of a figure, with the same optional hit
     * buffer handling as the other figure queries.
     */
    public static final boolean isHit(Vector3D fromPos, Vector3D p1Pos, Vector3D p2Pos, Figure figure, Transform figureB2mTrans, GeometricShape[] hitShapeA, int[] hitBufferLengthA, int ishitGs) {
        int figurePointer = 0;
        if (figure != null) {
            figurePointer = figure.getNtvPointer();
        }
        int[] hitShapePtrArrayA = null;
        int length = 0;
        if (hitShapeA != null) {
            length = hitShapeA.length;
            hitShapePtrArrayA = new int[length];
        }
        Eruption.ex[0] = 0;
        boolean result = NtvIsHitTriangleToGeometricShapeInFigure(fromPos, p1Pos, p2Pos, figurePointer, figureB2mTrans, hitShapePtrArrayA, hitBufferLengthA, ishitGs, Eruption.ex);
        Object3D.throwEx(Eruption.ex[0]);
        if (hitShapePtrArrayA != null) {
            int hittedLength = hitBufferLengthA != null ? hitBufferLengthA[0] : length;
            for (int idx = 0; idx < hittedLength && idx < length && hitShapePtrArrayA[idx] != 0; idx++) {
                hitShapeA[idx] = (GeometricShape) Object3D.getLocalRef(hitShapePtrArrayA[idx]);
                hitShapePtrArrayA[idx] = 0;
            }
        }
        return result;
    }

    public static final boolean isHit(Vector3D fromPos, Vector3D p1Pos, Vector3D p2Pos, GeometricShape geoShape, Transform geoShapeB2mTrans) {
        int geoShapePointer = 0;
        if (geoShape != null) {
            geoShapePointer = geoShape.getNtvPointer();
        }
        Eruption.ex[0] = 0;
        boolean result = NtvIsHitTriangleToGeometricShape(fromPos, p1Pos, p2Pos, geoShapePointer, geoShapeB2mTrans, Eruption.ex);
        Object3D.throwEx(Eruption.ex[0]);
        return result;
    }

    /**
     * Checks a figure against a camera's view volume and can report index buffers through
     * indexBufferA, filled like the hit buffers of isHit.
     */
    public static final boolean isInViewVolume(Figure figure, Transform figureB2wTrans, Camera camera, Transform camera2wTrans, IndexBuffer[] indexBufferA, int[] indexBufferLenghtA, int flags) {
        int figurePointer = 0;
        if (figure != null) {
            figurePointer = figure.getNtvPointer();
        }
        int cameraPointer = 0;
        if (camera != null) {
            cameraPointer = camera.getNtvPointer();
        }
        int[] indexBufferPtrA = null;
        int length = 0;
        if (indexBufferA != null) {
            length = indexBufferA.length;
            indexBufferPtrA = new int[length];
        }
        Eruption.ex[0] = 0;
        boolean result = NtvIsInViewVolume(figurePointer, figureB2wTrans, cameraPointer, camera2wTrans, indexBufferPtrA, indexBufferLenghtA, flags, Eruption.ex);
        Object3D.throwEx(Eruption.ex[0]);
        // Unlike the isHit loops there is no stop at a zero handle: each slot below the smaller of
        // the reported count and the array length is assigned from getLocalRef. Example: length 3
        // with indexBufferLenghtA[0] == 5 assigns slots 0 to 2.
        if (indexBufferPtrA != null) {
            int hittedLength = indexBufferLenghtA != null ? indexBufferLenghtA[0] : length;
            for (int idx = 0; idx < hittedLength && idx < length; idx++) {
                indexBufferA[idx] = (IndexBuffer) Object3D.getLocalRef(indexBufferPtrA[idx]);
                indexBufferPtrA[idx] = 0;
            }
        }
        return result;
    }

    /**
     * Same as the overload above, but three positions take the place of camera2wTrans and a
     * separate native function is called.
     */
    public static final boolean isInViewVolume(Figure figure, Transform figureB2wTrans, Camera camera, Vector3D fromPos, Vector3D p1Pos, Vector3D p2Pos, IndexBuffer[] indexBufferA, int[] indexBufferLenghtA, int flags) {
        int figurePointer = 0;
        if (figure != null) {
            figurePointer = figure.getNtvPointer();
        }
        int cameraPointer = 0;
        if (camera != null) {
            cameraPointer = camera.getNtvPointer();
        }
        int[] indexBufferPtrA = null;
        int length = 0;
        if (indexBufferA != null) {
            length = indexBufferA.length;
            indexBufferPtrA = new int[length];
        }
        Eruption.ex[0] = 0;
        boolean result = NtvIsInViewVolume_at(figurePointer, figureB2wTrans, cameraPointer, fromPos, p1Pos, p2Pos, indexBufferPtrA, indexBufferLenghtA, flags, Eruption.ex);
        Object3D.throwEx(Eruption.ex[0]);
        if (indexBufferPtrA != null) {
            int hittedLength = indexBufferLenghtA != null ? indexBufferLenghtA[0] : length;
            for (int idx = 0; idx < hittedLength && idx < length; idx++) {
                indexBufferA[idx] = (IndexBuffer) Object3D.getLocalRef(indexBufferPtrA[idx]);
                indexBufferPtrA[idx] = 0;
            }
        }
        return result;
    }

    /**
     * Checks raw vertex and index buffers against the view volume; indexNum goes through unchanged
     * and only the boolean comes back.
     */
    public static final boolean isInViewVolume(VertexBuffer vertexBuffer, IndexBuffer indexBuffer, Transform vertexBufferB2wTrans, Camera camera, Transform camera2wTrans, int indexNum) {
        int vbPointer = 0;
        if (vertexBuffer != null) {
            vbPointer = vertexBuffer.getNtvPointer();
        }
        int ibPointer = 0;
        if (indexBuffer != null) {
            ibPointer = indexBuffer.getNtvPointer();
        }
        int cameraPointer = 0;
        if (camera != null) {
            cameraPointer = camera.getNtvPointer();
        }
        Eruption.ex[0] = 0;
        boolean result = NtvIsInViewVolume_vb(vbPointer, ibPointer, vertexBufferB2wTrans, cameraPointer, camera2wTrans, indexNum, Eruption.ex);
        Object3D.throwEx(Eruption.ex[0]);
        return result;
    }

    /**
     * Position-based counterpart of the buffer check above: p1Pos, p2Pos and p3Pos replace
     * camera2wTrans.
     */
    public static final boolean isInViewVolume(VertexBuffer vertexBuffer, IndexBuffer indexBuffer, Transform vertexBufferB2wTrans, Camera camera, Vector3D p1Pos, Vector3D p2Pos, Vector3D p3Pos, int indexNum) {
        int vbPointer = 0;
        if (vertexBuffer != null) {
            vbPointer = vertexBuffer.getNtvPointer();
        }
        int ibPointer = 0;
        if (indexBuffer != null) {
            ibPointer = indexBuffer.getNtvPointer();
        }
        int cameraPointer = 0;
        if (camera != null) {
            cameraPointer = camera.getNtvPointer();
        }
        Eruption.ex[0] = 0;
        boolean result = NtvIsInViewVolume_vb_at(vbPointer, ibPointer, vertexBufferB2wTrans, cameraPointer, p1Pos, p2Pos, p3Pos, indexNum, Eruption.ex);
        Object3D.throwEx(Eruption.ex[0]);
        return result;
    }
}
