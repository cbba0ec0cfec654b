/*
 * Stand-in for the native 3D engine, whose library and part of whose Java side are not available.
 */
package com.norvovel.eruption.android;

/**
 * Applies a stereo hardware setting on the view's thread.
 */
final class StereoHardTask implements Runnable {
	private final Graphics3D g;
	private final int value;

	StereoHardTask(Graphics3D g, int value) {
		this.g = g;
		this.value = value;
	}

	public void run() {
		Graphics3D.stereoHardSetting = value;
		Graphics3D.NtvSetStereoHard(g.surface, value);
	}
}
