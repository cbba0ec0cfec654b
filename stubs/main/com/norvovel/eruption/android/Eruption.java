/*
 * Stand-in for the native 3D engine, whose library and part of whose Java side are not available.
 */
package com.norvovel.eruption.android;

import android.content.Context;

/**
 * Engine entry point. ex is the shared error slot the wrappers pass to natives that return a value.
 */
public final class Eruption {
	public static final int[] ex = new int[1];

	private Eruption() {
	}

	/**
	 * Starts the engine. The stand-in loads no native library.
	 */
	public static void mc_start(Context context) {
	}

	/**
	 * Images go to the natives as heap arrays.
	 */
	static boolean useDirectBuffer() {
		return false;
	}

	/**
	 * No stereo display hardware is present.
	 */
	static boolean isEnabledStereoHard() {
		return false;
	}

	static void setLocal() {
	}

	static void resetLocal() {
	}
}
