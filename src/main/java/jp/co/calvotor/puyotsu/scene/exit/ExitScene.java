package jp.co.calvotor.puyotsu.scene.exit;

import jp.co.calvotor.puyotsu.app.ScreenHost;
import jp.co.calvotor.puyotsu.tables.rank.SizeTable;
import jp.co.calvotor.puyotsu.graphics.surface.GlSurfaceManager;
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
		this.label = arg.getLabel();
	}

	/**
	 * Despite the name, this only resets the touch areas to area 0 from SizeTable.sizes[0][0]. It
	 * runs again after restore and reload.
	 */
	private static void drawBackdrop() {
		Globals.sharedCache.clearAreas();
		Globals.sharedCache.clearTouches();
		final int[] size = SizeTable.sizes[0][0];
		Globals.sharedCache.setArea(0, size[0], size[1], size[2], size[3], null);
	}

	private void beginExit() {
		this.step = 3;
		Globals.saveDataA.reset();
		Globals.saveDataA.setFade(64, 0);
		Globals.settings.stopMusic();
		Globals.settings.playSound(2);
	}

	/**
	 * This opens scene 21 without fading out. On return, restore calls refresh only when
	 * unlockTable's selection is not -1.
	 */
	private static void playExitCue() {
		Globals.unlockTable.select(0, 3);
		Globals.systemLoader.openScene(21);
		Globals.settings.playSound(2);
	}

	@Override
	public final void enter() {
		Globals.menuQ.addTo(Globals.streamLoader);
		Globals.streamLoader.start();
		this.step = 0;
		this.skipDraw = false;
	}

	@Override
	public final void update(final boolean pressed) {
		switch (this.step) {
		case 0:
			if (!Globals.streamLoader.isBusy()) {
				Globals.menuQ.load();
				Globals.menuQ.prepare();
				ExitScene.drawBackdrop();
				Globals.settings.playMusic(0);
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
			if (Globals.saveDataA.isDone()) {
				Globals.systemLoader.changeScene(4);
			}
			Globals.saveDataA.tick();
			break;
		}
		Globals.menuQ.tick();
	}

	@Override
	public final void leave() {
		Globals.menuQ.unload(false);
		Globals.sharedCache.clearAreas();
		Globals.sharedCache.clearTouches();
		System.gc();
	}

	@Override
	public final void restore() {
		if (Globals.unlockTable.getSelection() != -1) {
			Globals.appHolder.refresh();
		}
		ExitScene.drawBackdrop();
		// The menu render is skipped for exactly one frame in step 1 or 2. The label is still
		// drawn.
		this.skipDraw = true;
	}

	@Override
	public final void draw() {
		switch (this.step) {
		case 0:
			Globals.screenHolder.fill(-16777216);
			break;
		case 1:
		case 2:
			if (this.skipDraw) {
				this.skipDraw = false;
			} else {
				Globals.menuQ.render(Globals.screenHolder);
			}
			break;
		case 3:
			Globals.menuQ.render(Globals.screenHolder);
			Globals.saveDataA.draw(Globals.screenHolder);
			break;
		}
		// The label is drawn in every step, over whatever the step rendered.
		GlSurfaceManager.drawLabel(Globals.screenHolder, this.label);
	}

	@Override
	public final void release() {
		Globals.menuQ.unload(true);
	}

	@Override
	public final void beginReload() {
		Globals.menuQ.reloadInto(Globals.streamLoader);
		Globals.streamLoader.start();
	}

	@Override
	public final boolean isReloading() {
		final boolean b = Globals.streamLoader.isBusy();
		if (!b) {
			Globals.menuQ.loadIfReady();
			ExitScene.drawBackdrop();
		}
		return b;
	}
}
