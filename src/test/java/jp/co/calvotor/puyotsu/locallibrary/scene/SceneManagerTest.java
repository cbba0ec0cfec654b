/*
 * Checks SceneManager's stack of steps and its suspend and reload cycle by writing every call into
 * one shared log. Screen stubs log their lifecycle calls, and record() builds proxies for
 * ScreenHost, SoundPlayer and Canvas that log "name.method". setUp loads step 0 (A) under the
 * loading screen S, resumes once and clears the log, so each test starts with A alone on top.
 */
package jp.co.calvotor.puyotsu.locallibrary.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.co.calvotor.puyotsu.app.ScreenHost;
import jp.co.calvotor.puyotsu.app.SoundPlayer;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import org.junit.Before;
import org.junit.Test;

public class SceneManagerTest {
    private final List<String> log = new ArrayList<String>();
    private final int[] loadSteps = new int[3];
    private SceneManager manager;

    private class Screen implements Stage {
        final String name;
        final int index;

        Screen(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public void enter() { log.add(name + ".enter"); }
        public void update(boolean reload) { log.add(name + ".update(" + reload + ")"); }
        public void exit() { log.add(name + ".exit"); }
        public void restore() { log.add(name + ".restore"); }
        public void render() { log.add(name + ".render"); }
        public void suspend() { log.add(name + ".suspend"); }
        public void startLoading() { log.add(name + ".startLoading"); }
        /**
         * Counts this screen's entry in loadSteps down and reports true while it stays above zero;
         * with a count of 2 it returns true, then false.
         */
        public boolean loadStep() { return --loadSteps[index] > 0; }
        public void begin() {}
        public void finish() {}
    }

    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type, String name) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> {
                    log.add(name + "." + method.getName());
                    Class<?> r = method.getReturnType();
                    // Boolean methods get false, int methods get 0 and the rest get null, so the
                    // proxied host, sound and canvas stay inert.
                    return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
                });
    }

    @Before
    public void setUp() {
        // The index argument picks the screen's loadSteps entry: S uses 0, A uses 1 and B uses 2.
        Step[] steps = { new Screen("A", 1), new Screen("B", 2) };
        manager = new SceneManager(record(ScreenHost.class, "host"), record(SoundPlayer.class, "sound"),
                new Screen("S", 0), steps);
        manager.enqueueLoad(0);
        manager.resume(false);
        log.clear();
    }

    @Test
    public void replacePushAndPopRunTheTopStep() {
        // enqueue(1) replaces A with B: A exits, then B enters and updates with reload false.
        manager.enqueue(1);
        manager.resume(false);
        assertEquals("[host.resumeRender, A.exit, B.enter, B.update(false)]", log.toString());

        log.clear();
        // enqueueLoad pushes A over B; rewind pops it, so B is restored and updated with reload
        // true.
        manager.enqueueLoad(0);
        manager.resume(false);
        manager.rewind();
        manager.resume(true);
        assertEquals("[A.enter, A.update(false), host.resumeRender, A.exit, B.restore, B.update(true)]",
                log.toString());

        log.clear();
        manager.draw(record(Canvas.class, "canvas"));
        assertEquals("[B.render, canvas.flush]", log.toString());
    }

    @Test
    public void suspendThenReloadEveryStepFromTheBottom() {
        // suspend destroys the sound first, then suspends the stacked step and finally S.
        manager.suspend(new StreamLoader(null));
        assertEquals("[sound.destroy, A.suspend, S.suspend]", log.toString());

        log.clear();
        manager.draw(record(Canvas.class, "canvas"));
        // While suspended, neither draw nor resume reaches any step or the host.
        manager.resume(false);
        assertTrue(log.isEmpty());

        // S loads in one call and A in two, so step() returns true, true, false. B is no longer on
        // the stack, so it never starts loading.
        loadSteps[0] = 1;
        loadSteps[1] = 2;
        manager.start();
        assertTrue(manager.step());
        assertTrue(manager.step());
        assertFalse(manager.step());
        assertEquals("[S.startLoading, A.startLoading]", log.toString());

        log.clear();
        // The first resume after reloading restores the sound and updates A with reload true.
        manager.resume(false);
        assertEquals("[sound.reload, A.update(true)]", log.toString());
    }
}
