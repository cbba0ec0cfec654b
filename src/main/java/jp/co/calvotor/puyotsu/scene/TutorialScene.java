/*
 * Plays a tutorial that shows score indexes 0 to 6 on gamePanel after a fade-in, moving to the
 * next on a key or on any touch of a full-screen region. After the last index or a skip key, it
 * fades out and rewinds the scene manager. phase sequences the work: 0 fade-in, 1 an eight-frame
 * pause after each change, 2 input while the score runs, 3 input after isScoreDone, and 4
 * fade-out.
 */
package jp.co.calvotor.puyotsu.scene;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class TutorialScene implements Step {
    private int stage;
    private int frame;
    private int phase;

    private static void setFade(boolean fadeIn) {
        Globals.fader.refresh();
        if (fadeIn) {
            Globals.fader.setIndicator(-64, 255);
        } else {
            Globals.fader.setIndicator(64, 0);
        }
    }

    /**
     * The first key mask finishes at once with sound, and the second advances. On reaching stage 7
     * the sound is skipped here, while advanceOnConfirm plays it even when finishing.
     */
    private void advanceOnInput() {
        boolean playSound = true;
        if (Globals.inputState.isPressed(1048576)) {
            finish();
        } else if (Globals.inputState.isPressed(65568)) {
            this.stage++;
            this.frame = 0;
            if (this.stage == 7) {
                finish();
                playSound = false;
            } else {
                Globals.gamePanel.setScoreIndex(this.stage);
                // Returning to phase 1 with frame reset gives an eight-frame pause before input is
                // read again.
                this.phase = 1;
            }
        } else {
            playSound = false;
        }
        if (playSound) {
            Globals.audio.playSe(2);
        }
    }

    /**
     * Region 0 covers 320 by 224 from the origin, as set in enter, so any touch there advances.
     */
    private void advanceOnConfirm() {
        if (Globals.sharedCache.isTouched(0)) {
            this.stage++;
            this.frame = 0;
            if (this.stage == 7) {
                finish();
            } else {
                Globals.gamePanel.setScoreIndex(this.stage);
                this.phase = 1;
            }
            Globals.audio.playSe(2);
        }
    }

    private void finish() {
        setFade(false);
        this.phase = 4;
    }

    @Override
    public void enter() {
        this.phase = 0;
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        Globals.sharedCache.setArea(0, 0, 0, 320, 224, null);
        this.stage = 0;
        Globals.gamePanel.setScoreIndex(0);
        setFade(true);
        this.frame = 0;
        Globals.audio.setVolume(1);
    }

    @Override
    public void update(boolean skipped) {
        switch (this.phase) {
            case 0:
                if (Globals.fader.allReady()) {
                    this.phase = 1;
                } else {
                    Globals.fader.update();
                }
                break;
            case 1:
                this.frame++;
                if (this.frame >= 8) {
                    this.phase = 2;
                }
                break;
            case 2:
                advanceOnInput();
                // advanceOnConfirm runs only if the key path left phase unchanged, so at most one
                // advance happens per frame.
                if (this.phase == 2) {
                    advanceOnConfirm();
                }
                // isScoreDone is checked after input, and phase 3 keeps taking input once the
                // panel reports done.
                if (Globals.gamePanel.isScoreDone()) {
                    this.phase = 3;
                }
                break;
            case 3:
                advanceOnInput();
                if (this.phase == 3) {
                    advanceOnConfirm();
                }
                break;
            case 4:
                if (Globals.fader.allReady()) {
                    // After the fade-out completes, the panel goes to mode 1, the scene manager
                    // rewinds and audio resets; fader.update still runs this frame.
                    Globals.gamePanel.setMode(1, -1);
                    Globals.sceneManager.rewind();
                    Globals.audio.reset();
                }
                Globals.fader.update();
                break;
            default:
                break;
        }
        Globals.gamePanel.update();
    }

    @Override
    public void exit() {
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        System.gc();
    }

    @Override
    public void restore() {
    }

    @Override
    public void render() {
        switch (this.phase) {
            case 0:
            case 4:
                Globals.gamePanel.drawAll(Globals.canvas);
                Globals.fader.draw(Globals.canvas);
                return;
            case 1:
            case 2:
            case 3:
                Globals.gamePanel.drawAll(Globals.canvas);
                return;
            default:
                return;
        }
    }

    @Override
    public void suspend() {
    }

    @Override
    public void startLoading() {
    }

    @Override
    public boolean loadStep() {
        return false;
    }
}
