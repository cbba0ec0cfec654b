/*
 * Runs the intro shown before each match as a small state machine that the scene manager advances
 * once per frame through update. enter has streamLoader fetch the panel for turnState's target and
 * starts a fade-in. update waits for the loader, fades in, lets the intro play or be skipped, then
 * fades out and enqueues the scene held in next. exit frees the panel and the touch areas, while
 * suspend, startLoading and loadStep reload the panel through the same loader after the scene has
 * been suspended.
 */
package jp.co.calvotor.puyotsu.scene.menu;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Stage intro on nextPanel, shown for the catalog's target before each match. States: 0 waits for
 * loading, 1 fades in, 2 plays the intro, 3 fades out and then changes to next (13, or 3 after the
 * dialog).
 */
public final class ResultScene implements Step {

    private int state;

    /**
     * Scene to enqueue once the fade-out ends. Only leave sets it: 13 from the intro, or 3 from
     * restore.
     */
    private int next;

    private static void setTouchArea() {
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        // Touch area 0 is the only one registered, and update polls it as its tap test. Clearing
        // first drops any areas set earlier.
        Globals.sharedCache.setArea(0, 0, 0, 320, 224, null);
    }

    /**
     * Starts the fade-out with the opposite arguments to enter's fade-in. State 3 then waits for
     * the fade to finish before switching scenes.
     */
    private void leave(int scene) {
        Globals.fader.refresh();
        Globals.fader.setIndicator(64, 0);
        this.next = scene;
        this.state = 3;
    }

    @Override
    public final void enter() {
        this.state = 0;
        Globals.nextPanel.show(Globals.streamLoader, Globals.turnState.getTarget());
        Globals.streamLoader.start();
        Globals.fader.refresh();
        Globals.fader.setIndicator(-64, 255);
    }

    @Override
    public final void update(boolean reload) {
        switch (this.state) {
        case 0:
            if (Globals.streamLoader.isActive()) {
                return;
            }
            // Loading has finished. The panel is committed and its drawers refreshed before the
            // touch area exists and before render starts drawing the panel in state 1.
            Globals.nextPanel.commitPending();
            Globals.nextPanel.refreshDrawers();
            setTouchArea();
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
            // Input 1048576 configures sequence with 1 and 12 and queues scene 21 through
            // enqueueLoad. This scene stays in state 2, and restore later decides whether to
            // leave.
            if (Globals.inputState.isPressed(1048576)) {
                Globals.sequence.configure(1, 12);
                Globals.sceneManager.enqueueLoad(21);
                Globals.audio.playSe(2);
                return;
            }
            // OK or a tap skips the intro; otherwise it ends with its animation.
            if (Globals.inputState.isPressed(65568) || Globals.sharedCache.isTouched(0)
                    || !Globals.nextPanel.isAnimating()) {
                leave(13);
            }
            break;
        case 3:
            if (Globals.fader.allReady()) {
                Globals.sceneManager.enqueue(this.next);
            } else {
                Globals.fader.update();
            }
            break;
        }
        // State 0 and the 1048576 branch return early, so the panel is updated only from state 1
        // onward.
        Globals.nextPanel.update();
    }

    @Override
    public final void exit() {
        Globals.nextPanel.clearShown(false);
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        System.gc();
    }

    @Override
    public final void restore() {
        // The dialog answered yes: back to the title.
        if (Globals.sequence.getIndex() != -1) {
            leave(3);
        }
        setTouchArea();
    }

    @Override
    public final void render() {
        if (this.state != 0) {
            Globals.nextPanel.draw(Globals.canvas);
        }
        // The fader is skipped only in state 2, after the fade-in has completed and before the
        // fade-out starts.
        if (this.state != 2) {
            Globals.fader.draw(Globals.canvas);
        }
    }

    @Override
    public final void suspend() {
        Globals.nextPanel.clearShown(true);
    }

    @Override
    public final void startLoading() {
        Globals.nextPanel.draw(Globals.streamLoader);
        Globals.streamLoader.start();
    }

    @Override
    public final boolean loadStep() {
        // Returns true while streaming continues, so the caller keeps polling. The first false
        // comes after the panel is refreshed and touch area 0 is set again.
        if (Globals.streamLoader.isActive()) {
            return true;
        }
        Globals.nextPanel.refresh();
        setTouchArea();
        return false;
    }
}
