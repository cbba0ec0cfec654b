/*
 * Streams previewScene in, shows it, and leaves the screen on input. enter queues previewScene on
 * streamLoader and sets step 0; update polls until the loader goes idle, then loads and prepares
 * the scene, sets touch area 0 and mutes audio. Steps 1 and 2 wait for input, and step 3 runs the
 * fade until fader reports ready, then queues scene 4. render and update both switch on the same
 * step value. suspend, startLoading and loadStep reload previewScene through the same loader after
 * an interruption.
 */
package jp.co.calvotor.puyotsu.scene.exit;

import jp.co.calvotor.puyotsu.app.ScreenHost;
import jp.co.calvotor.puyotsu.tables.rank.SizeTable;
import jp.co.calvotor.puyotsu.render.gl.GlSurfaceManager;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Exit screen. After previewScene loads, one key set or a touch fades out to scene 4, and another key
 * opens scene 21.
 */
public final class ExitScene implements Step {
	/**
	 * Set by restore and cleared by the next step 1 or 2 render, so that render skips one preview
	 * draw.
	 */
	private boolean skipDraw;

	private int step;

	private String label;

	public ExitScene(final ScreenHost arg) {
		this.label = arg.getVersionString();
	}

	/**
	 * Rebuilds sharedCache with the first SizeTable entry as area 0, the region that isTouched(0)
	 * checks in update.
	 */
	private static void drawBackdrop() {
		Globals.sharedCache.clear();
		Globals.sharedCache.reset();
		final int[] size = SizeTable.sizes[0][0];
		Globals.sharedCache.setArea(0, size[0], size[1], size[2], size[3], null);
	}

	private void beginExit() {
		// Step 3 is set first so the following updates tick the fader and wait for allReady.
		this.step = 3;
		Globals.fader.refresh();
		Globals.fader.setIndicator(64, 0);
		Globals.audio.pause();
		Globals.audio.playSe(2);
	}

	/**
	 * This opens scene 21 without fading out. On return, restore calls exitActivity only when
	 * sequence's selection is not -1.
	 */
	private static void playExitCue() {
		// The step does not change, so the scene keeps taking input in step 1 or 2 while scene 21
		// loads.
		Globals.sequence.configure(0, 3);
		Globals.sceneManager.enqueueLoad(21);
		Globals.audio.playSe(2);
	}

	@Override
	public final void enter() {
		Globals.previewScene.addTo(Globals.streamLoader);
		Globals.streamLoader.start();
		this.step = 0;
		this.skipDraw = false;
	}

	@Override
	public final void update(final boolean pressed) {
		switch (this.step) {
		case 0:
			if (!Globals.streamLoader.isActive()) {
				Globals.previewScene.load();
				Globals.previewScene.prepare();
				ExitScene.drawBackdrop();
				Globals.audio.setVolume(0);
				this.step = 1;
			}
			return;
		case 1:
			// Steps 1 and 2 accept the same input. Step 1 also moves on to 2 once previewScene is ready.
			if (Globals.inputState.isPressed(65568) || Globals.sharedCache.isTouched(0)) {
				this.beginExit();
				return;
			} else if (Globals.inputState.isPressed(1048576)) {
				ExitScene.playExitCue();
				return;
			} else if (Globals.previewScene.isReady()) {
				this.step = 2;
				return;
			}
			break;
		case 2:
			if (Globals.inputState.isPressed(65568) || Globals.sharedCache.isTouched(0)) {
				this.beginExit();
				return;
			} else if (Globals.inputState.isPressed(1048576)) {
				ExitScene.playExitCue();
				return;
			}
			break;
		// fader is ticked only in step 3, the one step that starts a fade here.
		case 3:
			if (Globals.fader.allReady()) {
				Globals.sceneManager.enqueue(4);
			}
			Globals.fader.update();
			break;
		}
		// Reached only by the break paths: a step 1 or 2 frame with no input and no step change,
		// or any step 3 frame.
		Globals.previewScene.update();
	}

	@Override
	public final void exit() {
		Globals.previewScene.unload(false);
		Globals.sharedCache.clear();
		Globals.sharedCache.reset();
		System.gc();
	}

	@Override
	public final void restore() {
		// getIndex returning -1 means no selection was made in scene 21, so the activity stays
		// open.
		if (Globals.sequence.getIndex() != -1) {
			Globals.appHolder.exitActivity();
		}
		ExitScene.drawBackdrop();
		this.skipDraw = true;
	}

	@Override
	public final void render() {
		switch (this.step) {
		case 0:
			// Step 0 only fills the canvas because previewScene is not loaded yet.
			Globals.canvas.fill(-16777216);
			break;
		case 1:
		case 2:
			if (this.skipDraw) {
				this.skipDraw = false;
			} else {
				Globals.previewScene.draw(Globals.canvas);
			}
			break;
		case 3:
			Globals.previewScene.draw(Globals.canvas);
			Globals.fader.draw(Globals.canvas);
			break;
		}
		GlSurfaceManager.drawLabel(Globals.canvas, this.label);
	}

	@Override
	public final void suspend() {
		Globals.previewScene.unload(true);
	}

	@Override
	public final void startLoading() {
		Globals.previewScene.reloadInto(Globals.streamLoader);
		Globals.streamLoader.start();
	}

	@Override
	public final boolean loadStep() {
		// Returns true while the loader is still busy; once it is idle, previewScene loads if its
		// cache holds commands and area 0 is rebuilt, and false is returned.
		final boolean b = Globals.streamLoader.isActive();
		if (!b) {
			Globals.previewScene.loadIfReady();
			ExitScene.drawBackdrop();
		}
		return b;
	}
}
