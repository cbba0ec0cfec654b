/*
 * Stand-in for the native 3D engine, whose library and part of whose Java side are not available.
 */
package com.norvovel.eruption.android;

public final class MorphDeformer extends Object3D {
	MorphDeformer(int ntvPointer) {
		setNtvPointer(ntvPointer);
	}
}
