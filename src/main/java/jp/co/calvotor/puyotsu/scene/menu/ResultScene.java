package jp.co.calvotor.puyotsu.scene.menu;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Stage intro on stageT, shown for the catalog's target before each match. States: 0 waits for
 * loading, 1 fades in, 2 plays the intro, 3 fades out and then changes to next (13, or 3 after the
 * dialog).
 */
public final class ResultScene implements Step {

    private int state;

    private int next;

    private static void setTouchArea() {
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        Globals.sharedCache.setArea(0, 0, 0, 320, 224, null);
    }

    private void leave(int scene) {
        Globals.saveDataA.refresh();
        Globals.saveDataA.setIndicator(64, 0);
        this.next = scene;
        this.state = 3;
    }

    @Override
    public final void enter() {
        this.state = 0;
        Globals.stageT.show(Globals.soundPlayer, Globals.itemCatalog.getTarget());
        Globals.soundPlayer.start();
        Globals.saveDataA.refresh();
        Globals.saveDataA.setIndicator(-64, 255);
    }

    @Override
    public final void update(boolean reload) {
        switch (this.state) {
        case 0:
            if (Globals.soundPlayer.isActive()) {
                return;
            }
            Globals.stageT.commitPending();
            Globals.stageT.refreshDrawers();
            setTouchArea();
            this.state = 1;
            return;
        case 1:
            if (Globals.saveDataA.allReady()) {
                this.state = 2;
            } else {
                Globals.saveDataA.update();
            }
            break;
        case 2:
            if (Globals.fontCache.isPressed(1048576)) {
                Globals.unlockTable.configure(1, 12);
                Globals.systemLoader.enqueueLoad(21);
                Globals.settings.playSe(2);
                return;
            }
            // OK or a tap skips the intro; otherwise it ends with its animation.
            if (Globals.fontCache.isPressed(65568) || Globals.sharedCache.isTouched(0)
                    || !Globals.stageT.isAnimating()) {
                leave(13);
            }
            break;
        case 3:
            if (Globals.saveDataA.allReady()) {
                Globals.systemLoader.enqueue(this.next);
            } else {
                Globals.saveDataA.update();
            }
            break;
        }
        Globals.stageT.update();
    }

    @Override
    public final void exit() {
        Globals.stageT.clearShown(false);
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        System.gc();
    }

    @Override
    public final void restore() {
        // The dialog answered yes: back to the title.
        if (Globals.unlockTable.getIndex() != -1) {
            leave(3);
        }
        setTouchArea();
    }

    @Override
    public final void render() {
        if (this.state != 0) {
            Globals.stageT.draw(Globals.screenHolder);
        }
        if (this.state != 2) {
            Globals.saveDataA.draw(Globals.screenHolder);
        }
    }

    @Override
    public final void suspend() {
        Globals.stageT.clearShown(true);
    }

    @Override
    public final void startLoading() {
        Globals.stageT.draw(Globals.soundPlayer);
        Globals.soundPlayer.start();
    }

    @Override
    public final boolean loadStep() {
        if (Globals.soundPlayer.isActive()) {
            return true;
        }
        Globals.stageT.refresh();
        setTouchArea();
        return false;
    }
}
