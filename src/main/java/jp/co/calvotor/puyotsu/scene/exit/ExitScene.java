package jp.co.calvotor.puyotsu.scene.exit;

import jp.co.calvotor.puyotsu.app.ScreenHost;
import jp.co.calvotor.puyotsu.tables.rank.SizeTable;
import jp.co.calvotor.puyotsu.render.gl.GlSurfaceManager;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Exit screen. After menuQ loads, one key set or a touch fades out to scene 4, and another key
 * opens scene 21.
 */
public final class ExitScene implements Step {
	private boolean skipDraw;

	private int step;

	private String label;

	public ExitScene(final ScreenHost arg) {
		this.label = arg.getVersionString();
	}

	/**
	 * Despite the name, this only resets the touch areas to area 0 from SizeTable.sizes[0][0]. It
	 * runs again after restore and reload.
	 */
	private static void drawBackdrop() {
		Globals.sharedCache.clear();
		Globals.sharedCache.reset();
		final int[] size = SizeTable.sizes[0][0];
		Globals.sharedCache.setArea(0, size[0], size[1], size[2], size[3], null);
	}

	private void beginExit() {
		this.step = 3;
		Globals.saveDataA.refresh();
		Globals.saveDataA.setIndicator(64, 0);
		Globals.settings.pause();
		Globals.settings.playSe(2);
	}

	/**
	 * This opens scene 21 without fading out. On return, restore calls exitActivity only when
	 * unlockTable's selection is not -1.
	 */
	private static void playExitCue() {
		Globals.unlockTable.configure(0, 3);
		Globals.systemLoader.enqueueLoad(21);
		Globals.settings.playSe(2);
	}

	@Override
	public final void enter() {
		Globals.menuQ.addTo(Globals.soundPlayer);
		Globals.soundPlayer.start();
		this.step = 0;
		this.skipDraw = false;
	}

	@Override
	public final void update(final boolean pressed) {
		switch (this.step) {
		case 0:
			if (!Globals.soundPlayer.isActive()) {
				Globals.menuQ.load();
				Globals.menuQ.prepare();
				ExitScene.drawBackdrop();
				Globals.settings.setVolume(0);
				this.step = 1;
			}
			return;
		case 1:
			// Steps 1 and 2 accept the same input. Step 1 also moves on to 2 once menuQ is ready.
			if (Globals.fontCache.isPressed(65568) || Globals.sharedCache.isTouched(0)) {
				this.beginExit();
				return;
			} else if (Globals.fontCache.isPressed(1048576)) {
				ExitScene.playExitCue();
				return;
			} else if (Globals.menuQ.isReady()) {
				this.step = 2;
				return;
			}
			break;
		case 2:
			if (Globals.fontCache.isPressed(65568) || Globals.sharedCache.isTouched(0)) {
				this.beginExit();
				return;
			} else if (Globals.fontCache.isPressed(1048576)) {
				ExitScene.playExitCue();
				return;
			}
			break;
		// saveDataA is ticked only in step 3, the one step that starts a fade here.
		case 3:
			if (Globals.saveDataA.allReady()) {
				Globals.systemLoader.enqueue(4);
			}
			Globals.saveDataA.update();
			break;
		}
		Globals.menuQ.update();
	}

	@Override
	public final void exit() {
		Globals.menuQ.unload(false);
		Globals.sharedCache.clear();
		Globals.sharedCache.reset();
		System.gc();
	}

	@Override
	public final void restore() {
		if (Globals.unlockTable.getIndex() != -1) {
			Globals.appHolder.exitActivity();
		}
		ExitScene.drawBackdrop();
		// The menu render is skipped for exactly one frame in step 1 or 2. The label is still
		// drawn.
		this.skipDraw = true;
	}

	@Override
	public final void render() {
		switch (this.step) {
		case 0:
			Globals.screenHolder.fill(-16777216);
			break;
		case 1:
		case 2:
			if (this.skipDraw) {
				this.skipDraw = false;
			} else {
				Globals.menuQ.draw(Globals.screenHolder);
			}
			break;
		case 3:
			Globals.menuQ.draw(Globals.screenHolder);
			Globals.saveDataA.draw(Globals.screenHolder);
			break;
		}
		// The label is drawn in every step, over whatever the step rendered.
		GlSurfaceManager.drawLabel(Globals.screenHolder, this.label);
	}

	@Override
	public final void suspend() {
		Globals.menuQ.unload(true);
	}

	@Override
	public final void startLoading() {
		Globals.menuQ.reloadInto(Globals.soundPlayer);
		Globals.soundPlayer.start();
	}

	@Override
	public final boolean loadStep() {
		final boolean b = Globals.soundPlayer.isActive();
		if (!b) {
			Globals.menuQ.loadIfReady();
			ExitScene.drawBackdrop();
		}
		return b;
	}
}
