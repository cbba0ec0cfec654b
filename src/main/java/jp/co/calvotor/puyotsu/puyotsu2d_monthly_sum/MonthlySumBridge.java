/*
 * Connects a ScreenHost to the game's shared Globals objects by turning each lifecycle callback
 * into calls on the scene manager, audio player, input state and resource factory. The constructor
 * configures a 320 by 224 display, installs the host as the animation engine and initializes it.
 * The host must therefore also implement DisplayConfigurable and SceneInitializer, and initScene
 * needs it to be a DBaseForAndroid. start fills Globals from the host before prepare and begin
 * run, and the other callbacks act on Globals fields.
 */
package jp.co.calvotor.puyotsu.puyotsu2d_monthly_sum;

import jp.co.calvotor.puyotsu.base_d.android.DBaseForAndroid;
import jp.co.calvotor.puyotsu.app.DisplayConfigurable;
import jp.co.calvotor.puyotsu.app.SceneInitializer;
import jp.co.calvotor.puyotsu.app.ScreenEventListener;
import jp.co.calvotor.puyotsu.app.ScreenHost;
import jp.co.calvotor.puyotsu.locallibrary.animation.AnimationBase;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class MonthlySumBridge implements ScreenEventListener {

    private ScreenHost host;

    public MonthlySumBridge(ScreenHost host) {
        this.host = host;

        ((DisplayConfigurable) host).configureDisplay(320, 224,
                0xa8c8);

        // The display is configured before the animation engine is set and before initialize runs.
        AnimationBase.setEngine((DisplayConfigurable) host);

        ((SceneInitializer) host).initialize();
    }

    @Override
    public final void start() {
        Globals.initialize(host);
        host.prepare();
        host.begin();
    }

    /**
     * Resumes the audio player and clears the input state before the flag is passed on to the
     * scene manager.
     */
    @Override
    public final void setPaused(boolean isActive) {
        Globals.audio.getPlayer().resume();
        Globals.inputState.clear();
        Globals.sceneManager.resume(isActive);
    }

    /**
     * Draws the current scene onto Globals.canvas, which initScene assigns.
     */
    @Override
    public final void resume() {
        Globals.sceneManager.draw(Globals.canvas);
    }

    @Override
    public final void stop() {
        Globals.sceneManager.start();
    }

    @Override
    public final void initScene() {
        // The host's renderer is registered as object 0 before createRenderer builds the canvas
        // from the factory.
        Globals.resourceFactory.setObject(0, ((DBaseForAndroid) host).getRenderer());
        // Stored in Globals so that resume can switch to this screen.
        Globals.canvas = Globals.resourceFactory.createRenderer();
        Globals.canvas.activate();
    }

    @Override
    public final boolean isFinished() {
        // Each call runs one scene manager step and returns its result, so this query also has
        // that side effect.
        return Globals.sceneManager.step();
    }

    @Override
    public final void finish() {
        // Switches the scene to Globals.streamLoader rather than freeing anything here.
        Globals.sceneManager.suspend(Globals.streamLoader);
    }
}
