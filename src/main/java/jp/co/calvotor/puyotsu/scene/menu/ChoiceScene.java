/*
 * Runs the choice as a state machine that update advances once a frame, ending when sceneManager
 * is given a scene. enter queues the view's data on streamLoader, and nothing of the view is
 * updated or drawn until the loader goes idle. Keys come from Globals.inputState, and taps come
 * from two touch areas that setTouchAreas rebuilds after each load. Across an app pause, suspend
 * resets the view, startLoading queues it again, and loadStep polls the loader before refreshing
 * the view and its areas.
 */
package jp.co.calvotor.puyotsu.scene.menu;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * After a lost round, on playField: option 0 continues, option 1 gives up. States: 0 waits for
 * loading, 1 fades in, 2 takes input, 3 plays the give-up animation, 4 fades out and then changes
 * to next.
 */
public final class ChoiceScene implements Step {

    // Where a continue goes in each mode: the same places a won round goes (StageFlow codes 12, 9, 11).
    private static final int[] CONTINUE_SCENE = { 12, 9, 11 };

    private int state;

    /**
     * Scene that state 4 enqueues after the fade; only leave sets it.
     */
    private int next;

    /** True while option 0 is highlighted. */
    private boolean first;

    /**
     * Clearing also drops earlier taps; area i is page i, so a touched id equals the option index.
     */
    private static void setTouchAreas() {
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        for (int i = 0; i < 2; i++) {
            Globals.sharedCache.setArea(i, Globals.playField.getPage(i));
        }
    }

    /**
     * Starts the fade-out; state 4 then waits for fader.allReady before enqueueing the scene.
     */
    private void leave(int scene) {
        Globals.fader.refresh();
        Globals.fader.setIndicator(64, 0);
        this.next = scene;
        this.state = 4;
    }

    /**
     * The view's enabled flag mirrors the highlight: true means option 0.
     */
    private void setHighlight(boolean option0) {
        this.first = option0;
        Globals.playField.setEnabled(option0);
        Globals.audio.playSe(1);
    }

    /**
     * The loss is already counted in the tracker (TurnState.update); giving up plays the view's
     * closing animation before the title.
     */
    private void commit(int option) {
        if (option == 0) {
            // turnState.getType must be 0 to 2 to index the table; type 1, for example, continues
            // to scene 9.
            leave(CONTINUE_SCENE[Globals.turnState.getType()]);
        } else {
            this.state = 3;
        }
        Globals.audio.playSe(2);
    }

    @Override
    public final void enter() {
        this.state = 0;
        Globals.playField.draw(Globals.streamLoader);
        Globals.streamLoader.start();
        Globals.fader.refresh();
        // The indicator is (-64, 255) here against (64, 0) in leave, giving the fade-in of states
        // 0 and 1.
        Globals.fader.setIndicator(-64, 255);
    }

    @Override
    public final void update(boolean reload) {
        switch (this.state) {
        case 0:
            // Returning here also skips playField.update until the data is loaded.
            if (Globals.streamLoader.isActive()) {
                return;
            }
            Globals.playField.setup();
            Globals.playField.start();
            this.first = true;
            Globals.playField.setEnabled(true);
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
            // This key leaves through scene 21 with sequence set to (1, 16); returning skips the
            // view update.
            if (Globals.inputState.isPressed(1048576)) {
                Globals.sequence.configure(1, 16);
                Globals.sceneManager.enqueueLoad(21);
                Globals.audio.playSe(2);
                return;
            }
            // After a toggle key the touch loop still runs this frame; confirm breaks out before
            // it.
            if (Globals.inputState.isPressed(8208) || Globals.inputState.isPressed(16448)) {
                setHighlight(!this.first);
            } else if (Globals.inputState.isPressed(65568)) {
                commit(this.first ? 0 : 1);
                break;
            }
            // A tap on the highlighted option commits it, a tap on the other one highlights it.
            for (int i = 0; i < 2; i++) {
                if (Globals.sharedCache.isTouched(i)) {
                    if ((i == 0) == this.first) {
                        commit(i);
                    } else {
                        setHighlight(i == 0);
                    }
                    // isTouched tells the area's listener, so only the first touched area is
                    // handled.
                    break;
                }
            }
            break;
        case 3:
            // Waits for the give-up animation to end before fading to scene 3.
            if (Globals.playField.isDone()) {
                leave(3);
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
        Globals.playField.update();
    }

    @Override
    public final void exit() {
        Globals.playField.reset(false);
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        System.gc();
    }

    @Override
    public final void restore() {
        if (Globals.sequence.getIndex() != -1) {
            // With a sequence index set, the resumed scene fades straight to scene 3.
            leave(3);
        }
        setTouchAreas();
    }

    @Override
    public final void render() {
        if (this.state != 0) {
            Globals.playField.draw(Globals.canvas);
        }
        // No fader is drawn in states 2 and 3, where the choice is fully shown.
        if (this.state == 0 || this.state == 1 || this.state == 4) {
            Globals.fader.draw(Globals.canvas);
        }
    }

    @Override
    public final void suspend() {
        Globals.playField.reset(true);
    }

    @Override
    public final void startLoading() {
        Globals.playField.drawIfVisible(Globals.streamLoader);
        Globals.streamLoader.start();
    }

    @Override
    public final boolean loadStep() {
        // True while the loader runs; once it stops, the view and touch areas are rebuilt and
        // false is returned.
        if (Globals.streamLoader.isActive()) {
            return true;
        }
        Globals.playField.refresh();
        setTouchAreas();
        return false;
    }
}
