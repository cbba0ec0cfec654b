package jp.co.calvotor.puyotsu.scene;

import jp.co.calvotor.puyotsu.locallibrary.scene.Scene;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Shows stages 0 to 6 in turn. Phases are: 0 fade in, 1 an eight-frame pause after each stage
 * change, 2 input while the score runs, 3 input after it is done, 4 fade out and then load the
 * next scene.
 */
public final class TutorialScene implements Scene {
    private int stage;
    private int frame;
    private int phase;

    private static void setFade(boolean fadeIn) {
        Globals.saveDataA.reset();
        if (fadeIn) {
            Globals.saveDataA.fade(-64, 255);
        } else {
            Globals.saveDataA.fade(64, 0);
        }
    }

    private void advanceOnInput() {
        boolean playSound = true;
        // The first mask ends the tutorial at once from any stage; the second steps to the next
        // stage.
        if (Globals.fontCache.isHeld(1048576)) {
            finish();
        } else if (Globals.fontCache.isHeld(65568)) {
            this.stage++;
            this.frame = 0;
            // Stepping past stage 6 finishes instead of showing stage 7, and no sound is marked
            // for that step.
            if (this.stage == 7) {
                finish();
                playSound = false;
            } else {
                Globals.stageE.setScoreIndex(this.stage);
                this.phase = 1;
            }
        } else {
            playSound = false;
        }
        if (playSound) {
            Globals.settings.mark(2);
        }
    }

    /**
     * Region 0 covers the whole 320 by 224 screen, so any tap advances.
     */
    private void advanceOnConfirm() {
        if (Globals.sharedCache.isHit(0)) {
            this.stage++;
            this.frame = 0;
            if (this.stage == 7) {
                finish();
            } else {
                Globals.stageE.setScoreIndex(this.stage);
                this.phase = 1;
            }
            Globals.settings.mark(2);
        }
    }

    private void finish() {
        setFade(false);
        this.phase = 4;
    }

    @Override
    public void init() {
        this.phase = 0;
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        Globals.sharedCache.addRegion(0, 0, 0, 320, 224, null);
        this.stage = 0;
        Globals.stageE.setScoreIndex(0);
        setFade(true);
        this.frame = 0;
        Globals.settings.queue(1);
    }

    @Override
    public void update(boolean skipped) {
        switch (this.phase) {
            case 0:
                if (Globals.saveDataA.isDone()) {
                    this.phase = 1;
                } else {
                    Globals.saveDataA.step();
                }
                break;
            case 1:
                this.frame++;
                // Phase 1 takes no input, so a new stage ignores keys and taps for 8 frames.
                if (this.frame >= 8) {
                    this.phase = 2;
                }
                break;
            case 2:
                advanceOnInput();
                advanceOnConfirm();
                if (Globals.stageE.isScoreDone()) {
                    this.phase = 3;
                }
                break;
            case 3:
                advanceOnInput();
                advanceOnConfirm();
                break;
            case 4:
                if (Globals.saveDataA.isDone()) {
                    Globals.stageE.setMode(1, -1);
                    Globals.systemLoader.loadNext();
                    Globals.settings.flush();
                }
                Globals.saveDataA.step();
                break;
            default:
                break;
        }
        Globals.stageE.refresh();
    }

    @Override
    public void release() {
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        System.gc();
    }

    @Override
    public void resume() {
    }

    @Override
    public void draw() {
        switch (this.phase) {
            case 0:
            case 4:
                Globals.stageE.drawAll(Globals.screenHolder);
                Globals.saveDataA.draw(Globals.screenHolder);
                return;
            case 1:
            case 2:
            case 3:
                Globals.stageE.drawAll(Globals.screenHolder);
                return;
            default:
                return;
        }
    }

    @Override
    public void suspend() {
    }

    @Override
    public void reload() {
    }

    @Override
    public boolean isLoading() {
        return false;
    }
}
