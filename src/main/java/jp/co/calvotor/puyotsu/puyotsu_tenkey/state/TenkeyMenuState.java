/*
 * Runs the ten-key menu as a Step: enter() starts loading the panel, and update() moves through
 * the phases listed below, while render() draws only the fader until the panel is built. The menu
 * has two items, and selection holds the current one; setSelection() keeps the cursor sprites in
 * step with it. Committing item 0 dims the screen and then queues scene 3, while item 1 passes an
 * address to urlOpener and stays on the menu. After suspend(), startLoading() and loadStep()
 * requeue and reload the panel.
 */
package jp.co.calvotor.puyotsu.puyotsu_tenkey.state;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Phases: 0 waits for the loader, 1 waits for fader, 2 takes input, 3 waits and then switches
 * to scene 3.
 */
public final class TenkeyMenuState implements Step {
    private int selection;
    private int phase;

    /**
     * Writes the cursor frames before storing the index. Callers that have already changed
     * selection still call this so the sprites get refreshed.
     */
    private void setSelection(int index) {
        Globals.tenkeyScene.setCursorIndex(index);
        selection = index;
    }

    /**
     * Refreshes the shared fader and applies one of two indicator settings, false on entry and
     * true when item 0 is committed. The phase that follows each call waits on allReady().
     */
    private static void applyBrightness(boolean dim) {
        Globals.fader.refresh();
        if (!dim) {
            Globals.fader.setIndicator(-64, 255);
        } else {
            Globals.fader.setIndicator(64, 0);
        }
    }

    @Override
    public final void enter() {
        phase = 0;
        applyBrightness(false);
        Globals.tenkeyScene.prepareOverlay(Globals.streamLoader);
        Globals.streamLoader.start();
    }

    @Override
    public final void update(boolean input) {
        boolean commit = false;

        switch (phase) {
            case 0:
                // wait for the panel resources, then build the screen
                if (!Globals.streamLoader.isActive()) {
                    Globals.tenkeyScene.load();
                    Globals.tenkeyScene.attach();
                    // Touch areas are cleared before one is registered per item, so isTouched(0)
                    // and isTouched(1) in phase 2 test the two rectangles from createSprite().
                    Globals.sharedCache.clear();
                    Globals.sharedCache.reset();
                    Globals.sharedCache.setArea(0, Globals.tenkeyScene.createSprite(0));
                    Globals.sharedCache.setArea(1, Globals.tenkeyScene.createSprite(1));
                    // Runs after attach() because layout puts the cursor sprites back on their
                    // base frames, which match neither selection.
                    setSelection(1);
                    phase = 1;
                }
                // This early return skips the scene and fader updates at the end of the method for
                // every frame spent loading.
                return;
            case 1:
                if (Globals.fader.allReady()) {
                    phase = 2;
                }
                break;
            case 2:
                int prev = selection;
                // The checks stop at the first key that is pressed, so this one, which jumps to
                // item 0 and commits, wins over all others in the same frame.
                if (Globals.inputState.isPressed(1048576)) {
                    selection = 0;
                    commit = true;
                } else if (Globals.inputState.isPressed(65536)) {
                    commit = true;
                } else if (Globals.inputState.isPressed(8208)) {
                    // With two items both wraps simply toggle, for example from 0 the decrement
                    // gives -1, which wraps to 1.
                    selection--;
                    if (selection < 0) {
                        selection = 1;
                    }
                } else if (Globals.inputState.isPressed(16448)) {
                    selection++;
                    if (selection > 1) {
                        selection = 0;
                    }
                } else {
                    // a touch on the selected item confirms it, elsewhere it moves the cursor
                    int touched = -1;
                    // Items are scanned from 0, so if both report a touch, item 0 wins.
                    for (int i = 0; i <= 1; i++) {
                        if (Globals.sharedCache.isTouched(i)) {
                            touched = i;
                            break;
                        }
                    }
                    if (touched != -1) {
                        if (touched == selection) {
                            commit = true;
                        } else {
                            selection = touched;
                        }
                    }
                }
                // Example: with selection 1 and the first key pressed, prev is 1 and selection
                // becomes 0, so the move sound plays, then the commit sound, and the screen dims
                // on the way to phase 3.
                if (prev != selection) {
                    Globals.audio.playSe(1);
                    setSelection(selection);
                }
                if (commit) {
                    Globals.audio.playSe(2);
                    switch (selection) {
                        case 0:
                            applyBrightness(true);
                            phase = 3;
                            break;
                        case 1:
                            // Appends the sub ID from monthlySum to the address passed to
                            // urlOpener.
                            Globals.urlOpener.handle("http://app.example/appli/puyo_tsu/redirect_exp.jsp?esubid=" + Globals.monthlySum.getEncryptionSubID());
                            break;
                    }
                }
                break;
            case 3:
                if (Globals.fader.allReady()) {
                    Globals.sceneManager.enqueue(3);
                }
                break;
        }

        Globals.tenkeyScene.update();
        Globals.fader.update();
    }

    @Override
    public final void exit() {
        Globals.tenkeyScene.reset(false);
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        System.gc();
    }

    @Override
    public final void restore() {
    }

    @Override
    public final void render() {
        // Phase 0 shows only the fader because the sprite lists are not laid out until loading
        // ends.
        switch (phase) {
            case 1:
            case 2:
            case 3:
                Globals.tenkeyScene.drawSprites(Globals.canvas);
                break;
            default:
                break;
        }
        Globals.fader.draw(Globals.canvas);
    }

    @Override
    public final void suspend() {
        // Full reset here, unlike the partial one in exit().
        Globals.tenkeyScene.reset(true);
    }

    @Override
    public final void startLoading() {
        // Resubmits any pending panel commands; loadStep() then reports true until the loader
        // stops.
        Globals.tenkeyScene.drawIfReady(Globals.streamLoader);
        Globals.streamLoader.start();
    }

    @Override
    public final boolean loadStep() {
        if (Globals.streamLoader.isActive()) {
            return true;
        }
        // After the full reset in suspend() the loaded flag is false, so this copies the reloaded
        // panel once the cache reports commands.
        Globals.tenkeyScene.ensureLoaded();
        return false;
    }
}
