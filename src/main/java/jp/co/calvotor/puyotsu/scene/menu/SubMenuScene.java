package jp.co.calvotor.puyotsu.scene.menu;

import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Mode choice on menuI. States: 0 waits for loading, 1 fades in, 2 takes input over modes 0..2, 3
 * waits for the decision animation, 4 fades out and then changes to next.
 */
public final class SubMenuScene implements Step {

    // First scene of each mode: 0 the stage intro, 1 the course stage select, 2 the save slots.
    private static final int[] FIRST_SCENE = { 12, 9, 10 };

    private int state;

    private int cursor;

    private int next;

    private static void fadeScreen(boolean fadeIn) {
        Globals.saveDataA.refresh();
        Globals.saveDataA.setIndicator(fadeIn ? -64 : 64, fadeIn ? 255 : 0);
    }

    /**
     * Touch areas 0..2 are the modes and area 4 is the back button; the footer gives no area 3.
     */
    private static void setTouchAreas() {
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        for (int i = 0; i < 5; i++) {
            Sprite area = Globals.menuI.getPoint(i);
            if (area != null) {
                Globals.sharedCache.setArea(i, area);
            }
        }
    }

    private void leave(int scene) {
        fadeScreen(false);
        this.next = scene;
        this.state = 4;
        Globals.settings.playSe(2);
    }

    private void setCursor(int index) {
        this.cursor = index;
        Globals.menuI.setStage(index);
        Globals.settings.playSe(1);
    }

    private void decide() {
        Globals.menuI.release();
        this.state = 3;
        Globals.settings.playSe(2);
    }

    @Override
    public final void enter() {
        this.state = 0;
        Globals.menuI.render(Globals.soundPlayer);
        Globals.soundPlayer.start();
        fadeScreen(true);
        Globals.settings.setVolume(10);
    }

    @Override
    public final void update(boolean reload) {
        switch (this.state) {
        case 0:
            if (Globals.soundPlayer.isActive()) {
                return;
            }
            Globals.menuI.rebuild();
            Globals.menuI.start();
            this.cursor = 0;
            Globals.menuI.setStage(0);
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
            if (Globals.fontCache.isPressed(1048576) || Globals.sharedCache.isTouched(4)) {
                leave(4);
                break;
            } else if (Globals.fontCache.isPressed(4100)) {
                setCursor((this.cursor + 2) % 3);
            } else if (Globals.fontCache.isPressed(33024)) {
                setCursor((this.cursor + 1) % 3);
            } else if (Globals.fontCache.isPressed(65568)) {
                decide();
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
            if (Globals.menuI.isBusy()) {
                Globals.itemCatalog.start(this.cursor);
                leave(FIRST_SCENE[this.cursor]);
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
        Globals.menuI.update();
    }

    @Override
    public final void exit() {
        Globals.menuI.invalidate(false);
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        // The menu music goes on into the menus; the stage intro starts in silence.
        if (this.next == 12) {
            Globals.settings.pause();
        }
        System.gc();
    }

    @Override
    public final void restore() {
    }

    @Override
    public final void render() {
        if (this.state != 0) {
            Globals.menuI.drawStage(Globals.screenHolder);
        }
        if (this.state == 0 || this.state == 1 || this.state == 4) {
            Globals.saveDataA.draw(Globals.screenHolder);
        }
    }

    @Override
    public final void suspend() {
        Globals.menuI.invalidate(true);
    }

    @Override
    public final void startLoading() {
        Globals.menuI.renderDirty(Globals.soundPlayer);
        Globals.soundPlayer.start();
    }

    @Override
    public final boolean loadStep() {
        if (Globals.soundPlayer.isActive()) {
            return true;
        }
        Globals.menuI.refreshIfDirty();
        setTouchAreas();
        return false;
    }
}
