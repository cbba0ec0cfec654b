/*
 * Plays effectController's parts in order, each loaded through streamLoader by load, which also
 * returns to state 0. Once the loader is idle, state 0 prepares the part and sets its effect.
 * State 1 then calls advanceEffect each frame until it reports false, unloads the part and loads
 * the next. Part 2 is loaded a second time when getDrawnCount reads 1 after its pass. There are no
 * touch areas; only keys act.
 */
package jp.co.calvotor.puyotsu.scene.menu;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * End of a mode: effectController's five parts, each loaded, played and released in turn, then the title.
 * Part 2 plays in two halves, the second on data loaded over the first. States: 0 waits for a
 * part's load, 1 plays it, 2 fades out and then changes to scene 3.
 */
public final class OptionScene implements Step {

    private int state;

    private int part;

    /**
     * Records the part for state 0, queues its segment and starts the loader.
     */
    private void load(int index) {
        this.part = index;
        Globals.effectController.drawSegment(Globals.streamLoader, index);
        Globals.streamLoader.start();
        this.state = 0;
    }

    private void leave() {
        Globals.fader.refresh();
        Globals.fader.setIndicator(64, 0);
        this.state = 2;
    }

    @Override
    public final void enter() {
        load(0);
    }

    @Override
    public final void update(boolean reload) {
        switch (this.state) {
        case 0:
            if (Globals.streamLoader.isActive()) {
                return;
            }
            Globals.effectController.prepareSegment(this.part);
            // The second load of part 2 is its second half: the effect goes on to its next sequence.
            if (Globals.effectController.getDrawnCount() == 2) {
                Globals.effectController.stepEffect();
            } else {
                Globals.effectController.setEffect(this.part);
            }
            this.state = 1;
            return;
        case 1:
            // Leaves through scene 21 with sequence (1, 17), skipping the effect update.
            if (Globals.inputState.isPressed(1048576)) {
                Globals.sequence.configure(1, 17);
                Globals.sceneManager.enqueueLoad(21);
                Globals.audio.playSe(2);
                return;
            }
            if (!Globals.effectController.advanceEffect()) {
                // After part 2's pass, a drawn count of 1 resets and reloads part 2, and any other
                // count moves on to part 3; after part 4 the scene fades out, so the order can be
                // 0, 1, 2, 2, 3, 4.
                if (this.part == 2 && Globals.effectController.getDrawnCount() == 1) {
                    Globals.effectController.resetSegment(2, false);
                    load(2);
                } else if (this.part < 4) {
                    Globals.effectController.resetSegment(-1, false);
                    load(this.part + 1);
                } else {
                    leave();
                }
            }
            break;
        case 2:
            if (Globals.fader.allReady()) {
                Globals.sceneManager.enqueue(3);
            } else {
                Globals.fader.update();
            }
            break;
        }
        // Reached only in states 1 and 2, since state 0 always returns.
        Globals.effectController.update();
    }

    @Override
    public final void exit() {
        Globals.effectController.resetSegment(-1, false);
        System.gc();
    }

    @Override
    public final void restore() {
        // A set sequence index makes the resumed scene fade to scene 3.
        if (Globals.sequence.getIndex() != -1) {
            leave();
        }
    }

    @Override
    public final void render() {
        if (this.state == 0) {
            // While a part loads, nothing of the effect is drawn, only this fill.
            Globals.canvas.fill(-16777216);
            return;
        }
        Globals.effectController.draw(Globals.canvas);
        if (this.state == 2) {
            Globals.fader.draw(Globals.canvas);
        }
    }

    @Override
    public final void suspend() {
        Globals.effectController.resetSegment(-1, true);
    }

    @Override
    public final void startLoading() {
        Globals.effectController.drawReady(Globals.streamLoader);
        Globals.streamLoader.start();
    }

    @Override
    public final boolean loadStep() {
        if (Globals.streamLoader.isActive()) {
            return true;
        }
        Globals.effectController.updateSprites();
        return false;
    }
}
