/*
 * Stand-in for the native 3D engine, whose library and part of whose Java side are not available.
 */
package com.norvovel.eruption.android;

/**
 * Releases the native surface state on the view's thread.
 */
final class SurfaceFinalizeTask implements Runnable {
	private final Graphics3D g;

	SurfaceFinalizeTask(Graphics3D g) {
		this.g = g;
	}

	public void run() {
		Graphics3D.NtvFinalize(g.surface);
	}
}
