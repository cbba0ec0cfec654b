/*
 * Runs a two-page menu as a per-frame state machine. enter() starts loading the menu view.
 * update() waits for the load, registers one touch area per item, and then reads keys and touches
 * on page 0 (five items) or page 1 (four items). After a confirmation it waits for the fade-out
 * and hands resultCode to the scene manager. A page change always calls applyMenuState and
 * setSelection together, so the view page, the touch areas and the highlighted item stay in step.
 */
package jp.co.calvotor.puyotsu.scene.menu2;

import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.ranking.ContinueSlots;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class MenuScene implements Step {

    /**
     * 0 waits for loading, 1 waits for the fade, 2 and 3 take input on page 0 and page 1, and 4
     * waits for the fade-out before enqueueing.
     */
    private int state;

    /**
     * Page shown: 0 has five items, 1 has four; setSelection and findHighlightedItem branch on it.
     */
    private int menuMode;

    /**
     * Wrapped by update to 0..4 on page 0 and 0..3 on page 1, e.g. moving up from 0 on page 1
     * gives 3.
     */
    private int selectedItem;

    /**
     * Passed to sceneManager.enqueue from state 4; 5 by default and for item 0, 11 for items 1 to
     * 3.
     */
    private int resultCode;

    /**
     * Clears the touch cache before re-registering, so area id equals item index on the new page;
     * findHighlightedItem depends on that numbering. A mode other than 0 or 1 only updates
     * menuMode.
     */
    private void applyMenuState(int mode) {
        switch (mode) {
            case 0: {
                Globals.dataMenuView.setPage(0);
                Globals.sharedCache.clear();
                MenuScene.showMenuItem(0, 0);
                MenuScene.showMenuItem(1, 1);
                MenuScene.showMenuItem(2, 2);
                MenuScene.showMenuItem(3, 3);
                MenuScene.showMenuItem(4, 4);
                break;
            }
            case 1: {
                Globals.dataMenuView.setPage(1);
                Globals.sharedCache.clear();
                MenuScene.showMenuItem(0, 0);
                MenuScene.showMenuItem(1, 1);
                MenuScene.showMenuItem(2, 2);
                MenuScene.showMenuItem(3, 3);
                break;
            }
        }
        this.menuMode = mode;
    }

    /**
     * When the view has no area for the item, the id stays unregistered and cannot report a touch.
     */
    private static void showMenuItem(int areaId, int itemIndex) {
        Sprite area = Globals.dataMenuView.getTouchArea(itemIndex);
        if (area != null) {
            Globals.sharedCache.setArea(areaId, area.x, area.y, area.width, area.height, null);
        }
    }

    /**
     * The view cursor row follows menuMode, so the page must be set with applyMenuState before
     * this is called.
     */
    private void setSelection(int item) {
        switch (this.menuMode) {
            case 0: {
                Globals.dataMenuView.setCursor(0, item);
                break;
            }
            case 1: {
                Globals.dataMenuView.setCursor(1, item);
                break;
            }
        }
        this.selectedItem = item;
    }

    /**
     * false passes a step of -64 from 255, true a step of +64 from 0; update then polls
     * fader.allReady to know when the fade has finished.
     */
    private static void fadeScreen(boolean fadeOut) {
        Globals.fader.refresh();
        if (!fadeOut) {
            Globals.fader.setIndicator(-64, 255);
            return;
        }
        Globals.fader.setIndicator(64, 0);
    }

    /**
     * Checks ids 0..count-1 in order and returns the first touched one, so on page 1 id 4 is never
     * reported; returns -1 when nothing is touched or the mode is unknown.
     */
    private int findHighlightedItem() {
        int count;
        switch (this.menuMode) {
            case 0: {
                count = 5;
                break;
            }
            case 1: {
                count = 4;
                break;
            }
            default: {
                count = 0;
                break;
            }
        }
        for (int index = 0; index < count; ++index) {
            if (!Globals.sharedCache.isTouched(index)) continue;
            return index;
        }
        return -1;
    }

    private static void playConfirmSound() {
        Globals.audio.playSe(2);
    }

    private static void playMoveSound() {
        Globals.audio.playSe(1);
    }

    /**
     * The load is only queued here; state 0 of update polls streamLoader.isActive until it
     * finishes.
     */
    @Override
    public final void enter() {
        this.state = 0;
        this.resultCode = 5;
        Globals.audio.setVolume(10);
        MenuScene.fadeScreen(false);
        Globals.dataMenuView.load(Globals.streamLoader);
        Globals.streamLoader.start();
    }

    @Override
    public final void update(boolean flag) {
        switch (this.state) {
            // The early return skips the view and fader updates at the end of update for this
            // frame; page 0 is built with item 0 highlighted.
            case 0: {
                if (Globals.streamLoader.isActive()) return;
                Globals.dataMenuView.render();
                Globals.dataMenuView.prepare();
                Globals.sharedCache.reset();
                Globals.sharedCache.clear();
                this.applyMenuState(0);
                this.setSelection(0);
                this.state = 1;
                return;
            }
            case 1: {
                if (Globals.fader.allReady()) {
                    this.state = 2;
                }
                break;
            }
            case 2: {
                // The first matching branch wins: one key jumps to item 0 and confirms it, one
                // confirms the current item, and two move the highlight with wrap. Otherwise a
                // touch on the highlighted item confirms it, while a touch on another item only
                // moves the highlight.
                int previous = this.selectedItem;
                boolean decided = false;
                if (Globals.inputState.isPressed(1048576)) {
                    this.selectedItem = 0;
                    decided = true;
                } else if (Globals.inputState.isPressed(65536)) {
                    decided = true;
                } else if (Globals.inputState.isPressed(4100)) {
                    if (--this.selectedItem < 0) {
                        this.selectedItem = 4;
                    }
                } else if (Globals.inputState.isPressed(33024)) {
                    if (++this.selectedItem > 4) {
                        this.selectedItem = 0;
                    }
                } else {
                    int touched = this.findHighlightedItem();
                    if (touched != -1) {
                        if (touched == this.selectedItem) {
                            decided = true;
                        } else {
                            this.selectedItem = touched;
                        }
                    }
                }
                // Only a real change plays the move sound and moves the view cursor, so confirming
                // the same item plays just the confirm sound.
                if (previous != this.selectedItem) {
                    MenuScene.playMoveSound();
                    this.setSelection(this.selectedItem);
                }
                if (!decided) break;
                MenuScene.playConfirmSound();
                switch (this.selectedItem) {
                    case 0: {
                        // Starts the fade-out, and state 4 enqueues resultCode once the fader is
                        // ready.
                        MenuScene.fadeScreen(true);
                        this.state = 4;
                        this.resultCode = 5;
                        break;
                    }
                    case 1: 
                    case 2: 
                    case 3: {
                        MenuScene.fadeScreen(true);
                        // Items 1 to 3 map to slots 0 to 2, e.g. item 2 loads slot 1 and sets
                        // level 1.
                        int slot = this.selectedItem - 1;
                        // Start from fresh data when the slot cannot be loaded.
                        if (!ContinueSlots.loadContinue(slot, Globals.scoreTracker)) {
                            Globals.scoreTracker.reset();
                        }
                        Globals.turnState.setLevel(slot);
                        this.state = 4;
                        this.resultCode = 11;
                        break;
                    }
                    case 4: {
                        // Switches to page 1 with no fade and highlights its item 0.
                        this.state = 3;
                        this.applyMenuState(1);
                        this.setSelection(0);
                        break;
                    }
                }
                break;
            }
            case 3: {
                // Same input rules as page 0, but the highlight wraps at 3.
                int previous = this.selectedItem;
                boolean decided = false;
                if (Globals.inputState.isPressed(1048576)) {
                    this.selectedItem = 0;
                    decided = true;
                } else if (Globals.inputState.isPressed(65536)) {
                    decided = true;
                } else if (Globals.inputState.isPressed(4100)) {
                    if (--this.selectedItem < 0) {
                        this.selectedItem = 3;
                    }
                } else if (Globals.inputState.isPressed(33024)) {
                    if (++this.selectedItem > 3) {
                        this.selectedItem = 0;
                    }
                } else {
                    int touched = this.findHighlightedItem();
                    if (touched != -1) {
                        if (touched == this.selectedItem) {
                            decided = true;
                        } else {
                            this.selectedItem = touched;
                        }
                    }
                }
                if (previous != this.selectedItem) {
                    MenuScene.playMoveSound();
                    this.setSelection(this.selectedItem);
                }
                if (decided) {
                    MenuScene.playConfirmSound();
                    switch (this.selectedItem) {
                        case 0: {
                            // Returns to page 0 with item 4 highlighted, the item that opened page
                            // 1.
                            this.state = 2;
                            this.applyMenuState(0);
                            this.setSelection(4);
                            break;
                        }
                        case 1: 
                        case 2: 
                        case 3: {
                            // Item 1 writes slot 0 and item 3 writes slot 2; the page is rebuilt
                            // and its highlight goes back to 0.
                            int slot = this.selectedItem - 1;
                            // Overwrite the slot with freshly reset data.
                            Globals.scoreTracker.reset();
                            // scoreTracker is left in its reset state after saving.
                            ContinueSlots.saveContinue(slot, Globals.scoreTracker);
                            this.applyMenuState(1);
                            this.setSelection(0);
                            break;
                        }
                    }
                }
                break;
            }
            case 4: {
                // Waits for the fade started at confirmation before handing over the result.
                if (!Globals.fader.allReady()) break;
                Globals.sceneManager.enqueue(this.resultCode);
                break;
            }
        }
        // Runs every frame except the state-0 frames that return early.
        Globals.dataMenuView.update();
        Globals.fader.update();
    }

    @Override
    public final void exit() {
        // Releases the view, drops every touch area and asks the JVM to collect garbage.
        Globals.dataMenuView.release(false);
        Globals.sharedCache.reset();
        Globals.sharedCache.clear();
        System.gc();
    }

    @Override
    public final void restore() {
    }

    @Override
    public final void render() {
        // The view is drawn only in states 1 to 4, after loading; the fader is drawn in every
        // state.
        switch (this.state) {
            case 1: 
            case 2: 
            case 3: 
            case 4: {
                Globals.dataMenuView.draw(Globals.canvas);
                break;
            }
        }
        Globals.fader.draw(Globals.canvas);
    }

    @Override
    public final void suspend() {
        // Passes true to release, unlike exit; startLoading reloads what was released.
        Globals.dataMenuView.release(true);
    }

    @Override
    public final void startLoading() {
        Globals.dataMenuView.reload(Globals.streamLoader);
        Globals.streamLoader.start();
    }

    @Override
    public final boolean loadStep() {
        // Returns true while the loader is busy; when it is idle, calls onLoadFinished and returns
        // false.
        boolean loading;
        if (Globals.streamLoader.isActive()) {
            loading = true;
            return loading;
        }
        Globals.dataMenuView.onLoadFinished();
        loading = false;
        return loading;
    }
}
