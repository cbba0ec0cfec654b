package jp.co.calvotor.puyotsu.scene.boot;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Slot 0, which the loading screen opens when its phase is 0 (as written it begins at 1, so
 * nothing reaches this slot). It has no view and goes straight on to the first splash, scene 1.
 */
public final class BootScene implements Step {
    @Override
    public final void enter() {
    }

    @Override
    public final void update(boolean reload) {
        Globals.sceneManager.enqueue(1);
    }

    @Override
    public final void exit() {
    }

    @Override
    public final void restore() {
    }

    @Override
    public final void render() {
    }

    @Override
    public final void suspend() {
    }

    @Override
    public final void startLoading() {
    }

    @Override
    public final boolean loadStep() {
        return false;
    }
}
