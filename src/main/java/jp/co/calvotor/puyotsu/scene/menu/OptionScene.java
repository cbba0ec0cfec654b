package jp.co.calvotor.puyotsu.scene.menu;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * End of a mode: stageI's five parts, each loaded, played and released in turn, then the title.
 * Part 2 plays in two halves, the second on data loaded over the first. States: 0 waits for a
 * part's load, 1 plays it, 2 fades out and then changes to scene 3.
 */
public final class OptionScene implements Step {

    private int state;

    private int part;

    private void load(int index) {
        this.part = index;
        Globals.stageI.drawSegment(Globals.soundPlayer, index);
        Globals.soundPlayer.start();
        this.state = 0;
    }

    private void leave() {
        Globals.saveDataA.refresh();
        Globals.saveDataA.setIndicator(64, 0);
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
            if (Globals.soundPlayer.isActive()) {
                return;
            }
            Globals.stageI.prepareSegment(this.part);
            // The second load of part 2 is its second half: the effect goes on to its next sequence.
            if (Globals.stageI.getDrawnCount() == 2) {
                Globals.stageI.stepEffect();
            } else {
                Globals.stageI.setEffect(this.part);
            }
            this.state = 1;
            return;
        case 1:
            if (Globals.fontCache.isPressed(1048576)) {
                Globals.unlockTable.configure(1, 17);
                Globals.systemLoader.enqueueLoad(21);
                Globals.settings.playSe(2);
                return;
            }
            if (!Globals.stageI.advanceEffect()) {
                if (this.part == 2 && Globals.stageI.getDrawnCount() == 1) {
                    Globals.stageI.resetSegment(2, false);
                    load(2);
                } else if (this.part < 4) {
                    Globals.stageI.resetSegment(-1, false);
                    load(this.part + 1);
                } else {
                    leave();
                }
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
        Globals.stageI.update();
    }

    @Override
    public final void exit() {
        Globals.stageI.resetSegment(-1, false);
        System.gc();
    }

    @Override
    public final void restore() {
        if (Globals.unlockTable.getIndex() != -1) {
            leave();
        }
    }

    @Override
    public final void render() {
        if (this.state == 0) {
            Globals.screenHolder.fill(-16777216);
            return;
        }
        Globals.stageI.draw(Globals.screenHolder);
        if (this.state == 2) {
            Globals.saveDataA.draw(Globals.screenHolder);
        }
    }

    @Override
    public final void suspend() {
        Globals.stageI.resetSegment(-1, true);
    }

    @Override
    public final void startLoading() {
        Globals.stageI.drawReady(Globals.soundPlayer);
        Globals.soundPlayer.start();
    }

    @Override
    public final boolean loadStep() {
        if (Globals.soundPlayer.isActive()) {
            return true;
        }
        Globals.stageI.updateSprites();
        return false;
    }
}
