/*
 * Wraps a native bone deformer handle: each method passes getNtvPointer() to a static native
 * function, and all but the two plain getters hand the native status code to throwEx. Per-vertex
 * transform indices and weights, the transform index map and a coupled TransformTree are read or
 * written through that handle.
 */
package com.norvovel.eruption.android;

public final class BoneDeformer extends Object3D {
    private static native int NtvCouplingTransformTree(int ptr, int treePtr, int index);

    private static native int NtvCreate(int transNum, int vertexNum);

    private static native short[] NtvGetTransIndexMap(int ptr);

    private static native int NtvGetTransNum(int ptr);

    private static native int NtvGetTransformAndWeights(int ptr, int vertex, short[] indices, float[] weights);

    private static native int NtvSetTransIndexMap(int ptr, short[] map);

    private static native int NtvSetTransformAndWeights(int ptr, int vertex, short[] indices, float[] weights, int num);

    BoneDeformer(int ntvPointer) {
        setNtvPointer(ntvPointer);
    }

    /**
     * Creates a native deformer sized by transNum and vertexNum; the returned value goes to
     * throwEx first, then is stored with setNtvPointerNoRef, unlike the package constructor, which
     * adopts an existing handle with setNtvPointer.
     */
    public BoneDeformer(int transNum, int vertexNum) {
        int ptr = NtvCreate(transNum, vertexNum);
        throwEx(ptr);
        setNtvPointerNoRef(ptr);
    }

    /**
     * A null tree is sent as handle 0 rather than rejected here, so any check on it happens in
     * native code.
     */
    public final void couplingTransformTree(TransformTree tree, int index) {
        int treePointer = 0;
        if (tree != null) {
            treePointer = tree.getNtvPointer();
        }
        throwEx(NtvCouplingTransformTree(getNtvPointer(), treePointer, index));
    }

    public final short[] getTransIndexMap() {
        return NtvGetTransIndexMap(getNtvPointer());
    }

    public final int getTransNum() {
        return NtvGetTransNum(getNtvPointer());
    }

    public final void getTransformAndWeights(int vertex, short[] indices, float[] weights) {
        throwEx(NtvGetTransformAndWeights(getNtvPointer(), vertex, indices, weights));
    }

    public final void setTransIndexMap(short[] map) {
        throwEx(NtvSetTransIndexMap(getNtvPointer(), map));
    }

    /**
     * num goes to native code unchanged; nothing here compares it with the lengths of indices or
     * weights.
     */
    public final void setTransformAndWeights(int vertex, short[] indices, float[] weights, int num) {
        throwEx(NtvSetTransformAndWeights(getNtvPointer(), vertex, indices, weights, num));
    }
}
