/*
 * Drives a ResultPanel through one load-and-draw cycle in the order the test uses: load is handed
 * a StreamLoader, AssetFiles.run runs it, and then onLoadFinished and setup follow. A draw on a
 * probe SpriteCanvas must then emit quads. The panel is drawn again through its SpriteGroup type
 * onto a recording Canvas proxy, which keeps the setDepth arguments in call order. Finally,
 * release(true) must leave baseLayer's secondary slot 0 null.
 */
package jp.co.calvotor.puyotsu.resultpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.co.calvotor.puyotsu.loader.AssetFiles;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.CanvasProbe;
import jp.co.calvotor.puyotsu.locallibrary.render.GraphicsBufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.SpriteCanvas;

import org.junit.Test;

/** The stage-select view as StageSelectScene and the dialog background call it. */
public class ResultPanelTest {

    @Test
    public void loadsBindsDrawsWithItsDepthsAndReleases() throws Exception {
        ResultPanel panel = new ResultPanel(GraphicsBufferSource.create(null), AssetFiles.NO_RELEASE);
        StreamLoader loader = AssetFiles.loader();
        panel.load(loader);
        AssetFiles.run(loader);
        panel.onLoadFinished();
        panel.setup(0, 0, 1, 2, 3, 0, false);

        SpriteCanvas canvas = CanvasProbe.canvas();
        panel.draw(canvas);
        assertFalse(CanvasProbe.quads(canvas).isEmpty());

        // Drawn as a plain SpriteGroup (GameModeHandler's dialog background), it keeps its depths.
        final List<Integer> depths = new ArrayList<Integer>();
        Canvas probe = (Canvas) Proxy.newProxyInstance(Canvas.class.getClassLoader(),
                new Class<?>[] { Canvas.class }, new InvocationHandler() {
                    // Every Canvas call lands here. Only setDepth is recorded, by its first
                    // argument, and every call answers null.
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("setDepth")) {
                            depths.add((Integer) args[0]);
                        }
                        return null;
                    }
                });
        SpriteGroup view = panel;
        view.draw(probe);
        // The list keeps call order, so drawing must set exactly three depths, in turn -200, -100
        // and 0.
        assertEquals("[-200, -100, 0]", depths.toString());

        panel.release(true);
        assertNull(panel.baseLayer.getSecondary(0));
    }
}
