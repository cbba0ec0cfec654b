/*
 * Lets the player pick one of three modes on gameStage with keys or taps, then starts that mode's
 * first scene. update advances through the states: after loading it fades in, reads input, waits
 * for gameStage to finish its decision animation, calls turnState.start with the chosen index and
 * fades out. next holds the scene to enqueue, either scene 4 for the back path or an entry of
 * FIRST_SCENE. exit also reads next to decide whether to pause the audio.
 */
package jp.co.calvotor.puyotsu.scene.menu;

import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Mode choice on gameStage. States: 0 waits for loading, 1 fades in, 2 takes input over modes 0..2, 3
 * waits for the decision animation, 4 fades out and then changes to next.
 */
public final class SubMenuScene implements Step {

    // First scene of each mode: 0 the stage intro, 1 the course stage select, 2 the save slots.
    private static final int[] FIRST_SCENE = { 12, 9, 10 };

    private int state;

    /**
     * Selected mode. The modulo steps and the three-area tap loop keep it in 0..2, so it is always
     * a valid FIRST_SCENE index.
     */
    private int cursor;

    /**
     * Scene enqueued after the fade-out. exit also compares it with 12.
     */
    private int next;

    private static void fadeScreen(boolean fadeIn) {
        Globals.fader.refresh();
        // When fadeIn is true this passes -64 and 255, the same arguments the other menu scenes
        // use to start a fade-in. Otherwise it passes 64 and 0 to start a fade-out.
        Globals.fader.setIndicator(fadeIn ? -64 : 64, fadeIn ? 255 : 0);
    }

    /**
     * Touch areas 0..2 are the modes and area 4 is the back button; the footer gives no area 3.
     */
    private static void setTouchAreas() {
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        for (int i = 0; i < 5; i++) {
            Sprite area = Globals.gameStage.getPoint(i);
            // Indices with a null point are skipped rather than registered.
            if (area != null) {
                Globals.sharedCache.setArea(i, area);
            }
        }
    }

    private void leave(int scene) {
        fadeScreen(false);
        this.next = scene;
        this.state = 4;
        // The sound plays on both exits: the back path and the end of the decision.
        Globals.audio.playSe(2);
    }

    private void setCursor(int index) {
        // Moves gameStage's highlight together with the cursor and plays sound 1. This also
        // happens when a tap lands on a different mode.
        this.cursor = index;
        Globals.gameStage.setStage(index);
        Globals.audio.playSe(1);
    }

    private void decide() {
        // State 3 polls isDone before any scene change, so no input is read while the decision
        // animation runs.
        Globals.gameStage.release();
        this.state = 3;
        Globals.audio.playSe(2);
    }

    @Override
    public final void enter() {
        this.state = 0;
        Globals.gameStage.render(Globals.streamLoader);
        Globals.streamLoader.start();
        fadeScreen(true);
        Globals.audio.setVolume(10);
    }

    @Override
    public final void update(boolean reload) {
        switch (this.state) {
        case 0:
            if (Globals.streamLoader.isActive()) {
                return;
            }
            Globals.gameStage.rebuild();
            Globals.gameStage.start();
            // Every load resets the cursor to mode 0 and highlights it.
            this.cursor = 0;
            Globals.gameStage.setStage(0);
            setTouchAreas();
            this.state = 1;
            return;
        case 1:
            if (Globals.fader.allReady()) {
                this.state = 2;
            } else {
                Globals.fader.update();
            }
            break;
        case 2:
            // Input 1048576 or a tap on area 4 leaves to scene 4 before any other input is read.
            if (Globals.inputState.isPressed(1048576) || Globals.sharedCache.isTouched(4)) {
                leave(4);
                break;
            } else if (Globals.inputState.isPressed(4100)) {
                // Adding 2 modulo 3 steps back with wrap-around: cursor 0 becomes 2, and 1 becomes
                // 0. The forward branch below turns 2 into 0.
                setCursor((this.cursor + 2) % 3);
            } else if (Globals.inputState.isPressed(33024)) {
                setCursor((this.cursor + 1) % 3);
            } else if (Globals.inputState.isPressed(65568)) {
                decide();
                // This break skips the tap loop. After a key move the loop still runs, so a tap in
                // the same frame can override the move.
                break;
            }
            // A first tap moves the cursor to the mode, a second tap on it decides.
            for (int i = 0; i < 3; i++) {
                if (Globals.sharedCache.isTouched(i)) {
                    if (i == this.cursor) {
                        decide();
                    } else {
                        setCursor(i);
                    }
                    break;
                }
            }
            break;
        case 3:
            if (Globals.gameStage.isDone()) {
                // turnState is started with the chosen mode before the fade-out. For example,
                // cursor 1 starts mode 1 and leads to FIRST_SCENE[1], scene 9.
                Globals.turnState.start(this.cursor);
                leave(FIRST_SCENE[this.cursor]);
            }
            break;
        case 4:
            if (Globals.fader.allReady()) {
                Globals.sceneManager.enqueue(this.next);
            } else {
                Globals.fader.update();
            }
            break;
        }
        Globals.gameStage.update();
    }

    @Override
    public final void exit() {
        Globals.gameStage.invalidate(false);
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        // The menu music goes on into the menus; the stage intro starts in silence.
        if (this.next == 12) {
            Globals.audio.pause();
        }
        System.gc();
    }

    /**
     * The state and the touch areas are kept as they were.
     */
    @Override
    public final void restore() {
    }

    @Override
    public final void render() {
        if (this.state != 0) {
            Globals.gameStage.drawStage(Globals.canvas);
        }
        // The fader is drawn while loading, fading in and fading out, but not while the menu takes
        // input or waits for the decision.
        if (this.state == 0 || this.state == 1 || this.state == 4) {
            Globals.fader.draw(Globals.canvas);
        }
    }

    @Override
    public final void suspend() {
        // Passes true where exit passes false. startLoading and loadStep rebuild the stage and the
        // touch areas afterwards.
        Globals.gameStage.invalidate(true);
    }

    @Override
    public final void startLoading() {
        Globals.gameStage.renderDirty(Globals.streamLoader);
        Globals.streamLoader.start();
    }

    @Override
    public final boolean loadStep() {
        if (Globals.streamLoader.isActive()) {
            return true;
        }
        Globals.gameStage.refreshIfDirty();
        setTouchAreas();
        return false;
    }
}
