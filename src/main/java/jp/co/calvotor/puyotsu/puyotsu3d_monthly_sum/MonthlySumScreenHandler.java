/*
 * Routes the host view's lifecycle callbacks into the shared Globals registry. The constructor
 * configures the display and animation engine on the host and then initializes it. start passes
 * the host to Globals before the host prepares and begins, and the remaining callbacks forward to
 * the scene manager, audio player and input state. The host must implement DisplayConfigurable and
 * SceneInitializer and extend DBaseForAndroid, or the casts throw ClassCastException.
 */
package jp.co.calvotor.puyotsu.puyotsu3d_monthly_sum;

import jp.co.calvotor.puyotsu.app.DisplayConfigurable;
import jp.co.calvotor.puyotsu.app.ScreenEventListener;
import jp.co.calvotor.puyotsu.app.ScreenHost;
import jp.co.calvotor.puyotsu.app.SceneInitializer;
import jp.co.calvotor.puyotsu.base_d.android.DBaseForAndroid;
import jp.co.calvotor.puyotsu.locallibrary.animation.AnimationBase;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class MonthlySumScreenHandler implements ScreenEventListener {
    private ScreenHost gameView;

    public MonthlySumScreenHandler(ScreenHost gameView) {
        this.gameView = gameView;
        DisplayConfigurable display = (DisplayConfigurable)this.gameView;
        display.configureDisplay(320, 224, 43208);
        AnimationBase.setEngine(display);
        ((SceneInitializer)this.gameView).initialize();
    }

    @Override
    public final void start() {
        Globals.initialize(gameView);
        gameView.prepare();
        gameView.begin();
    }

    @Override
    public final void setPaused(boolean _sw) {
        Globals.audio.getPlayer().resume();
        Globals.inputState.clear();
        Globals.sceneManager.resume(_sw);
    }

    @Override
    public final void resume() {
        // Expects initScene to have set Globals.canvas already.
        Globals.sceneManager.draw(Globals.canvas);
    }

    @Override
    public final void stop() {
        Globals.sceneManager.start();
    }

    @Override
    public final void initScene() {
        // Slot 0 receives the host's renderer before createRenderer runs, so the factory already
        // holds it when the canvas is built.
        Globals.resourceFactory.setObject(0, ((DBaseForAndroid)gameView).getRenderer());
        Globals.canvas = Globals.resourceFactory.createRenderer();
        Globals.canvas.activate();
    }

    @Override
    public final boolean isFinished() {
        return Globals.sceneManager.step();
    }

    @Override
    public final void finish() {
        Globals.sceneManager.suspend(Globals.streamLoader);
    }
}
