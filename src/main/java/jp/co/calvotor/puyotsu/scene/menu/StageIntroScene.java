package jp.co.calvotor.puyotsu.scene.menu;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Short picture on stageK: it plays its animation once, then fades out to the title; OK or a tap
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

    private void leave() {
        Globals.saveDataA.refresh();
        Globals.saveDataA.setIndicator(64, 0);
        this.state = 2;
    }

    @Override
    public final void enter() {
        this.state = 0;
        Globals.stageK.submitBuffer(Globals.soundPlayer);
        Globals.soundPlayer.start();
    }

    @Override
    public final void update(boolean reload) {
        switch (this.state) {
        case 0:
            if (Globals.soundPlayer.isActive()) {
                return;
            }
            Globals.stageK.fillBuffer();
            Globals.stageK.startAnimation();
            setTouchArea();
            this.state = 1;
            return;
        case 1:
            if (Globals.fontCache.isPressed(1048576)) {
                Globals.unlockTable.configure(1, 19);
                Globals.systemLoader.enqueueLoad(21);
                Globals.settings.playSe(2);
                return;
            }
            if (Globals.fontCache.isPressed(65568) || Globals.sharedCache.isTouched(0)
                    || !Globals.stageK.isAnimating()) {
                leave();
                Globals.settings.playSe(2);
            }
            break;
        case 2:
            if (Globals.saveDataA.allReady()) {
                Globals.systemLoader.enqueue(3);
            } else {
                Globals.saveDataA.update();
            }
            break;
        }
        Globals.stageK.update();
    }

    @Override
    public final void exit() {
        Globals.stageK.resetBuffers(false);
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        System.gc();
    }

    @Override
    public final void restore() {
        if (Globals.unlockTable.getIndex() != -1) {
            leave();
        }
        setTouchArea();
    }

    @Override
    public final void render() {
        if (this.state != 0) {
            Globals.stageK.draw(Globals.screenHolder);
        }
        if (this.state == 2) {
            Globals.saveDataA.draw(Globals.screenHolder);
        }
    }

    @Override
    public final void suspend() {
        Globals.stageK.resetBuffers(true);
    }

    @Override
    public final void startLoading() {
        Globals.stageK.appendIfReady(Globals.soundPlayer);
        Globals.soundPlayer.start();
    }

    @Override
    public final boolean loadStep() {
        if (Globals.soundPlayer.isActive()) {
            return true;
        }
        Globals.stageK.refresh();
        setTouchArea();
        return false;
    }
}
