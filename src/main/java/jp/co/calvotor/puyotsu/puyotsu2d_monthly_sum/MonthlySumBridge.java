package jp.co.calvotor.puyotsu.puyotsu2d_monthly_sum;

import jp.co.calvotor.puyotsu.base_d.android.DBaseForAndroid;
import jp.co.calvotor.puyotsu.engine.DisplayConfigurable;
import jp.co.calvotor.puyotsu.engine.SceneInitializer;
import jp.co.calvotor.puyotsu.engine.ScreenEventListener;
import jp.co.calvotor.puyotsu.engine.ScreenHost;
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

        // The display is configured before the animation engine is set and before setUp runs.
        AnimationBase.setEngine((DisplayConfigurable) host);

        ((SceneInitializer) host).setUp();
    }

    @Override
    public final void onEnter() {
        // Globals is initialized from the host before the host prepares and starts.
        Globals.initialize(host);
        host.prepare();
        host.start();
    }

    @Override
    public final void onActive(boolean isActive) {
        Globals.settings.getPlayer().refresh();
        Globals.fontCache.reset();
        Globals.systemLoader.setActive(isActive);
    }

    @Override
    public final void onShow() {
        Globals.systemLoader.changeScene(Globals.screenHolder);
    }

    @Override
    public final void onHide() {
        Globals.systemLoader.suspend();
    }

    @Override
    public final void createScreen() {
        // Requires the host to be a DBaseForAndroid, since the factory takes its renderer.
        Globals.resourceFactory.init(0, ((DBaseForAndroid) host).getRenderer());
        // Stored in Globals so that onShow can switch to this screen.
        Globals.screenHolder = Globals.resourceFactory.create();
        Globals.screenHolder.start();
    }

    @Override
    public final boolean isReady() {
        return Globals.systemLoader.isReady();
    }

    @Override
    public final void release() {
        // Switches the scene to Globals.soundPlayer rather than freeing anything here.
        Globals.systemLoader.changeScene(Globals.soundPlayer);
    }
}
