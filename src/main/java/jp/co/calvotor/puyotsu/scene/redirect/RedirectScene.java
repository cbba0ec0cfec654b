package jp.co.calvotor.puyotsu.scene.redirect;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Steps: 0 loads stageScene, 1 waits for the opening fade, 2 takes input, 3 waits for the closing fade
 * and then changes scene.
 */
public final class RedirectScene implements Step {
	private static final int[] stepValues = {
			0, 1, 2
	};

	private int step;

	private int substep;

	private int choice;

	private int fadeMode;

	/**
	 * substep indexes stepValues, so it must be 0 to 2. update wraps it to 0 before this index
	 * could run past the end.
	 */
	private void setSubstep(final int substep) {
		Globals.stageScene.setPage(stepValues[substep]);
		this.substep = substep;
	}

	/**
	 * Choice 1 moves the cursor to 0 and choice 2 to 1. Choice 0, or any other value, is stored
	 * without moving the cursor.
	 */
	private void setChoice(final int choice) {
		switch (choice) {
		case 1:
			Globals.stageScene.setCursor(0);
			break;
		case 2:
			Globals.stageScene.setCursor(1);
			break;
		case 0:
			break;
		}
		this.choice = choice;
	}

	/**
	 * The fade is reset before each setFade. enter passes false (-64 from 255); leaving passes
	 * true (64 from 0).
	 */
	private static void setFade(final boolean in) {
		Globals.fader.refresh();
		if (!in) {
			Globals.fader.setIndicator(-64, 255);
		} else {
			Globals.fader.setIndicator(64, 0);
		}
	}

	@Override
	public final void enter() {
		this.step = 0;
		// fadeMode is 4 here and on both exits, and changeScene receives it in step 3.
		this.fadeMode = 4;
		RedirectScene.setFade(false);
		Globals.stageScene.addTo(Globals.streamLoader);
		Globals.streamLoader.start();
	}

	@Override
	public final void update(final boolean pressed) {
		boolean ok = false;
		switch (this.step) {
		case 0:
			// Step 0 returns early, so stageScene and fader are not ticked until the stream has
			// loaded.
			if (!Globals.streamLoader.isActive()) {
				Globals.stageScene.load();
				Globals.stageScene.prepare();
				Globals.sharedCache.clear();
				Globals.sharedCache.reset();
				Globals.sharedCache.setArea(0, Globals.stageScene.getTouchArea());
				Globals.sharedCache.setArea(0, 0, 0, 320, 224, null);
				this.setSubstep(0);
				this.setChoice(0);
				Globals.audio.setVolume(13);
				this.step = 1;
			}
			return;
		case 1:
			// Input is ignored until the opening fade is done. The sound plays once, on the move
			// to step 2.
			if (Globals.fader.allReady()) {
				this.step = 2;
				Globals.audio.playSe(15);
			}
			break;
		case 2:
			int oldChoice = this.choice;
			if (Globals.inputState.isPressed(1048576)) {
				// picks the second entry at once, without the cursor sound
				this.choice = 1;
				oldChoice = this.choice;
				ok = true;
			} else if (Globals.inputState.isPressed(65536)) {
				ok = true;
			} else if (Globals.inputState.isPressed(8208)) {
				ok = false;
				this.choice = (this.choice + 2) % 3;
			} else if (Globals.inputState.isPressed(16448)) {
				ok = false;
				this.choice = (this.choice + 1) % 3;
			} else if (Globals.sharedCache.isTouched(0)) {
				// a touch confirms the first entry, or moves the cursor back to it
				if (this.choice == 0) {
					ok = true;
				} else {
					this.choice = 0;
					ok = false;
				}
			}
			// Only a changed choice plays the cursor sound and moves the cursor. The two direction
			// keys step the choice through 0 to 2, wrapping.
			if (oldChoice != this.choice) {
				Globals.audio.playSe(1);
				this.setChoice(this.choice);
			}
			if (ok) {
				Globals.audio.playSe(2);
				switch (this.choice) {
				case 0:
					// Confirming choice 0 turns the page. After the third page it fades out
					// instead, so setSubstep never gets index 3.
					if (++this.substep >= RedirectScene.stepValues.length) {
						RedirectScene.setFade(true);
						this.substep = 0;
						this.step = 3;
						this.fadeMode = 4;
						break;
					}
					this.setSubstep(this.substep);
					break;
				case 1:
					RedirectScene.setFade(true);
					this.step = 3;
					this.fadeMode = 4;
					break;
				case 2:
					// Choice 2 stays in step 2, so the scene keeps running after the URL opens.
					Globals.urlOpener.handle("http://redirect.example/appli/redirect_exp.jsp?esubid=" + Globals.monthlySum.getEncryptionSubID());
					break;
				}
			}
			break;
		case 3:
			if (Globals.fader.allReady()) {
				Globals.sceneManager.enqueue(this.fadeMode);
				Globals.audio.pause();
			}
			break;
		}
		Globals.stageScene.update();
		Globals.stageScene.tick();
		Globals.fader.update();
	}

	@Override
	public final void exit() {
		Globals.stageScene.unload(false);
		Globals.sharedCache.clear();
		Globals.sharedCache.reset();
		System.gc();
	}

	@Override
	public final void restore() {
	}

	@Override
	public final void render() {
		// Step 0 draws only the fade, because stageScene is not loaded yet.
		switch (this.step) {
		case 1:
		case 2:
		case 3:
			Globals.stageScene.render(Globals.canvas);
			break;
		}
		Globals.fader.draw(Globals.canvas);
	}

	@Override
	public final void suspend() {
		Globals.stageScene.unload(true);
	}

	@Override
	public final void startLoading() {
		Globals.stageScene.reloadInto(Globals.streamLoader);
		Globals.streamLoader.start();
	}

	@Override
	public final boolean loadStep() {
		final boolean b = Globals.streamLoader.isActive();
		if (!b) {
			Globals.stageScene.loadIfReady();
		}
		return b;
	}
}
