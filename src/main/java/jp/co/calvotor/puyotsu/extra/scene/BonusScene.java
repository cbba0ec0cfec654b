package jp.co.calvotor.puyotsu.extra.scene;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;

/**
 * Slot 24 of the scene table. Nothing switches to it and it has no view, so it does nothing.
 */
public final class BonusScene implements Step {
    @Override
    public final void enter() {
    }

    @Override
    public final void update(boolean reload) {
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
