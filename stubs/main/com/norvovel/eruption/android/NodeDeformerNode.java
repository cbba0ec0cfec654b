/*
 * Stand-in for the native 3D engine, whose library and part of whose Java side are not available.
 */
package com.norvovel.eruption.android;

/**
 * A node of the transform tree.
 */
public interface NodeDeformerNode {
	void addSiblingNode(NodeDeformerNode node, Transform trans);

	NodeDeformer getParent();

	int getParentIndex();

	void getToWorldTransform(Transform trans);

	void getTransform(Transform trans);

	boolean isVisible();

	void mulScale(Vector3D scale);

	void removeFromParent();

	void resetTransform();

	void setIdentity();

	void setRotateEuler(int order, Vector3D angle);

	void setTransform(Transform trans);

	void setTranslate(Vector3D trans);

	void setVisible(boolean sw);
}
