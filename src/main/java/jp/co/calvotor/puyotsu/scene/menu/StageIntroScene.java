/*
 * Plays one animation on nextPieceView, then fades out to scene 3; OK or a tap ends it early.
 * enter queues the view's data on streamLoader. update waits for that load, fills the buffer and
 * starts the animation, then checks input and the animation each frame. The fader is drawn only
 * during the fade-out, and suspend, startLoading and loadStep reload the view through the same
 * loader.
 */
package jp.co.calvotor.puyotsu.scene.menu;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Short picture on nextPieceView: it plays its animation once, then fades out to the title; OK or a tap
 * ends it at once.
 * Nothing switches to this scene as written. States: 0 waits for loading, 1 shows, 2 fades out.
 */
public final class StageIntroScene implements Step {

    private int state;

    private static void setTouchArea() {
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        Globals.sharedCache.setArea(0, 0, 0, 320, 224, null);
    }

    /**
     * Sets state 2 at once, so the end test in state 1 fires only once even though the animation
     * stays stopped.
     */
    private void leave() {
        Globals.fader.refresh();
        Globals.fader.setIndicator(64, 0);
        this.state = 2;
    }

    @Override
    public final void enter() {
        this.state = 0;
        Globals.nextPieceView.submitBuffer(Globals.streamLoader);
        Globals.streamLoader.start();
    }

    @Override
    public final void update(boolean reload) {
        switch (this.state) {
        case 0:
            if (Globals.streamLoader.isActive()) {
                return;
            }
            // The buffer is filled and the animation started only after streaming ends, which is
            // why render skips drawing in state 0.
            Globals.nextPieceView.fillBuffer();
            Globals.nextPieceView.startAnimation();
            setTouchArea();
            this.state = 1;
            return;
        case 1:
            if (Globals.inputState.isPressed(1048576)) {
                // Input 1048576 configures sequence with 1 and 19 and queues scene 21 as a load.
                // The scene stays in state 1 until restore runs.
                Globals.sequence.configure(1, 19);
                Globals.sceneManager.enqueueLoad(21);
                Globals.audio.playSe(2);
                return;
            }
            // The animation ending counts the same as a press, so with no input the scene still
            // leaves once isAnimating turns false.
            if (Globals.inputState.isPressed(65568) || Globals.sharedCache.isTouched(0)
                    || !Globals.nextPieceView.isAnimating()) {
                leave();
                Globals.audio.playSe(2);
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
        Globals.nextPieceView.update();
    }

    @Override
    public final void exit() {
        Globals.nextPieceView.resetBuffers(false);
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        System.gc();
    }

    @Override
    public final void restore() {
        // Unlike the press path in update, leaving from here plays no sound.
        if (Globals.sequence.getIndex() != -1) {
            leave();
        }
        setTouchArea();
    }

    @Override
    public final void render() {
        if (this.state != 0) {
            Globals.nextPieceView.draw(Globals.canvas);
        }
        if (this.state == 2) {
            Globals.fader.draw(Globals.canvas);
        }
    }

    @Override
    public final void suspend() {
        Globals.nextPieceView.resetBuffers(true);
    }

    @Override
    public final void startLoading() {
        Globals.nextPieceView.appendIfReady(Globals.streamLoader);
        Globals.streamLoader.start();
    }

    @Override
    public final boolean loadStep() {
        // True keeps the caller polling until streaming stops. Then the view is refreshed and
        // touch area 0 is set again.
        if (Globals.streamLoader.isActive()) {
            return true;
        }
        Globals.nextPieceView.refresh();
        setTouchArea();
        return false;
    }
}
