package jp.co.calvotor.puyotsu.scene.menu;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * After a lost round, on stageF: option 0 continues, option 1 gives up. States: 0 waits for
 * loading, 1 fades in, 2 takes input, 3 plays the give-up animation, 4 fades out and then changes
 * to next.
 */
public final class ChoiceScene implements Step {

    // Where a continue goes in each mode: the same places a won round goes (StageFlow codes 12, 9, 11).
    private static final int[] CONTINUE_SCENE = { 12, 9, 11 };

    private int state;

    private int next;

    /** True while option 0 is highlighted. */
    private boolean first;

    private static void setTouchAreas() {
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        for (int i = 0; i < 2; i++) {
            Globals.sharedCache.setArea(i, Globals.stageF.getPage(i));
        }
    }

    private void leave(int scene) {
        Globals.saveDataA.refresh();
        Globals.saveDataA.setIndicator(64, 0);
        this.next = scene;
        this.state = 4;
    }

    private void setHighlight(boolean option0) {
        this.first = option0;
        Globals.stageF.setEnabled(option0);
        Globals.settings.playSe(1);
    }

    /**
     * The loss is already counted in the tracker (TurnState.update); giving up plays the view's
     * closing animation before the title.
     */
    private void commit(int option) {
        if (option == 0) {
            leave(CONTINUE_SCENE[Globals.itemCatalog.getType()]);
        } else {
            this.state = 3;
        }
        Globals.settings.playSe(2);
    }

    @Override
    public final void enter() {
        this.state = 0;
        Globals.stageF.draw(Globals.soundPlayer);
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
            Globals.stageF.setup();
            Globals.stageF.start();
            this.first = true;
            Globals.stageF.setEnabled(true);
            setTouchAreas();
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
                Globals.unlockTable.configure(1, 16);
                Globals.systemLoader.enqueueLoad(21);
                Globals.settings.playSe(2);
                return;
            }
            if (Globals.fontCache.isPressed(8208) || Globals.fontCache.isPressed(16448)) {
                setHighlight(!this.first);
            } else if (Globals.fontCache.isPressed(65568)) {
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
                    break;
                }
            }
            break;
        case 3:
            if (Globals.stageF.isDone()) {
                leave(3);
            }
            break;
        case 4:
            if (Globals.saveDataA.allReady()) {
                Globals.systemLoader.enqueue(this.next);
            } else {
                Globals.saveDataA.update();
            }
            break;
        }
        Globals.stageF.update();
    }

    @Override
    public final void exit() {
        Globals.stageF.reset(false);
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        System.gc();
    }

    @Override
    public final void restore() {
        if (Globals.unlockTable.getIndex() != -1) {
            leave(3);
        }
        setTouchAreas();
    }

    @Override
    public final void render() {
        if (this.state != 0) {
            Globals.stageF.draw(Globals.screenHolder);
        }
        if (this.state == 0 || this.state == 1 || this.state == 4) {
            Globals.saveDataA.draw(Globals.screenHolder);
        }
    }

    @Override
    public final void suspend() {
        Globals.stageF.reset(true);
    }

    @Override
    public final void startLoading() {
        Globals.stageF.drawIfVisible(Globals.soundPlayer);
        Globals.soundPlayer.start();
    }

    @Override
    public final boolean loadStep() {
        if (Globals.soundPlayer.isActive()) {
            return true;
        }
        Globals.stageF.refresh();
        setTouchAreas();
        return false;
    }
}
