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

    /**
     * The host must also implement DisplayConfigurable and SceneInitializer, or these casts fail.
     */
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
        // Globals is initialized from the host before the host prepares and starts.
        Globals.initialize(host);
        host.prepare();
        host.begin();
    }

    @Override
    public final void setPaused(boolean isActive) {
        Globals.settings.getPlayer().resume();
        Globals.fontCache.clear();
        Globals.systemLoader.resume(isActive);
    }

    @Override
    public final void resume() {
        Globals.systemLoader.draw(Globals.screenHolder);
    }

    @Override
    public final void stop() {
        Globals.systemLoader.start();
    }

    @Override
    public final void initScene() {
        // Requires the host to be a DBaseForAndroid, since the factory takes its renderer.
        Globals.resourceFactory.setObject(0, ((DBaseForAndroid) host).getRenderer());
        // Stored in Globals so that resume can switch to this screen.
        Globals.screenHolder = Globals.resourceFactory.createRenderer();
        Globals.screenHolder.activate();
    }

    @Override
    public final boolean isFinished() {
        return Globals.systemLoader.step();
    }

    @Override
    public final void finish() {
        // Switches the scene to Globals.soundPlayer rather than freeing anything here.
        Globals.systemLoader.suspend(Globals.soundPlayer);
    }
}
