/*
 * Stand-in for the native 3D engine, whose library and part of whose Java side are not available.
 */
package com.norvovel.eruption.android;

public final class Util3D {
	private Util3D() {
	}

	/**
	 * Engine version 1.2.3.
	 */
	public static int getVersion() {
		return 0x01020003;
	}

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}
