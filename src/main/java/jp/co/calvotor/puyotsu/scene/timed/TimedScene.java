/*
 * Holds boardView's menu on screen briefly and then changes scene. enter resets the state, sets
 * touch area 0 and streams boardView in. Each update counts a frame and advances a four-state
 * machine, and setState zeroes the count. boardView.update runs only on updates where the state
 * does not change. render fills the canvas and draws boardView once loading has finished.
 */
package jp.co.calvotor.puyotsu.scene.timed;

import jp.co.calvotor.puyotsu.puyotsu_tenkey.PuyoTsu_tenkey;
import jp.co.calvotor.puyotsu.tables.rank.SizeTable;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * States: 0 loads, 1 waits for the menu, 2 holds, 3 waits for the menu and then changes to scene
 * 3, or 22 in the tenkey app.
 */
public final class TimedScene implements Step {
	private int state;

	/**
	 * Counts updates since the last setState, so in state 2 it measures how long the menu has been
	 * held.
	 */
	private int frames;

	private void setState(final int state) {
		this.state = state;
		this.frames = 0;
	}

	private static void drawBackdrop() {
		Globals.sharedCache.clear();
		Globals.sharedCache.reset();
		final int[] size = SizeTable.sizes[0][0];
		Globals.sharedCache.setArea(0, size[0], size[1], size[2], size[3], null);
	}

	@Override
	public final void enter() {
		this.setState(0);
		TimedScene.drawBackdrop();
		Globals.boardView.addTo(Globals.streamLoader);
		Globals.streamLoader.start();
	}

	@Override
	public final void update(final boolean pressed) {
		// Counted before the switch, so the first update in state 2 sees frames equal to 1.
		this.frames++;
		switch (this.state) {
		case 0:
			if (!Globals.streamLoader.isActive()) {
				Globals.boardView.load();
				// The menu starts at position 1, and state 1 waits for isMenuReady.
				Globals.boardView.updateMenu();
				this.setState(1);
			}
			return;
		case 1:
			if (Globals.boardView.isMenuReady()) {
				Globals.boardView.hideMenu();
				this.setState(2);
				return;
			}
			break;
		case 2:
			// leaves after 60 frames, on a touch or on a key press
			if (60 >= this.frames && !Globals.sharedCache.isTouched(0) && !Globals.inputState.isPressed(65568)) {
				break;
			}
			// Position 2 starts the closing menu, and state 3 waits for it before changing scene.
			Globals.boardView.showMenu();
			this.setState(3);
			return;
		case 3:
			if (Globals.boardView.isMenuReady()) {
				// The tenkey app shows its notice (22) before the title.
				Globals.sceneManager.enqueue(Globals.appHolder instanceof PuyoTsu_tenkey ? 22 : 3);
				return;
			}
			break;
		}
		Globals.boardView.update();
	}

	@Override
	public final void exit() {
		Globals.boardView.unload(false);
		Globals.sharedCache.reset();
	}

	@Override
	public final void restore() {
	}

	@Override
	public final void render() {
		Globals.canvas.fill(-16777216);
		if (this.state != 0) {
			// Skipped in state 0 because boardView is not loaded until that state ends.
			Globals.boardView.draw(Globals.canvas);
		}
	}

	@Override
	public final void suspend() {
		Globals.boardView.unload(true);
		Globals.sharedCache.reset();
	}

	@Override
	public final void startLoading() {
		Globals.boardView.renderIfReady(Globals.streamLoader);
		Globals.streamLoader.start();
	}

	@Override
	public final boolean loadStep() {
		// Same polling as enter's state 0: once the loader is idle, boardView loads if its cache
		// holds commands and area 0 is rebuilt.
		final boolean b = Globals.streamLoader.isActive();
		if (!b) {
			Globals.boardView.loadIfReady();
			TimedScene.drawBackdrop();
		}
		return b;
	}
}
