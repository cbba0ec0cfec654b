/*
 * Builds a battle HUD on a graphics buffer source made from null and loads its five asset regions
 * through a stream loader. The test then counts the quads the HUD draws onto a probe canvas. The
 * helper draws onto a new canvas on each call, so counts from separate calls can be compared
 * directly. Score digits, tally figures and the stage badge are each checked as a quad count or as
 * a difference between two counts.
 */
package jp.co.calvotor.puyotsu.battle.hud;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jp.co.calvotor.puyotsu.audio.AudioPresenter;
import jp.co.calvotor.puyotsu.game.progress.Counter;
import jp.co.calvotor.puyotsu.loader.AssetFiles;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.render.CanvasProbe;
import jp.co.calvotor.puyotsu.locallibrary.render.GraphicsBufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.SpriteCanvas;
import jp.co.calvotor.puyotsu.registry.Globals;

import org.junit.Test;

/** The battle HUD loaded as StageFlow loads it, shown through the names the flow and tally call. */
public class RendererTest {

    /**
     * Draws onto a new canvas each time, so no count carries over from an earlier call; stage true
     * draws only the stage layer, false draws the whole view with the flag off.
     */
    private static int quads(Renderer hud, boolean stage) throws Exception {
        SpriteCanvas canvas = CanvasProbe.canvas();
        if (stage) {
            hud.writeStage(canvas);
        } else {
            hud.writeAll(canvas, false);
        }
        return CanvasProbe.quads(canvas).size();
    }

    @Test
    public void showsTheScoreTheTallyCountsAndTheStageBadge() throws Exception {
        // Every AudioPresenter call returns null, so any sound the HUD starts has no effect.
        Globals.audio = (AudioPresenter) Proxy.newProxyInstance(AudioPresenter.class.getClassLoader(),
                new Class<?>[] { AudioPresenter.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                });
        // One counter per player, indexed 0 and 1.
        Globals.counters = new Counter[] { new Counter(0), new Counter(1) };
        Renderer hud = new Renderer(GraphicsBufferSource.create(null), AssetFiles.NO_RELEASE);
        StreamLoader loader = AssetFiles.loader();
        for (int region = 0; region < 5; region++) {
            // Region 1 is loaded with argument 1 and regions 0, 2, 3 and 4 with 0.
            hud.loadBuffer(loader, region, region == 1 ? 1 : 0);
        }
        // Blocks until the loader thread is done, so reinit runs only after the buffers are
        // filled.
        AssetFiles.run(loader);
        hud.reinit();
        hud.finishRound();
        hud.pieceController.resetLabels();
        hud.setMode(0, 1);

        // One quad per digit: 1234 draws three more than 7.
        hud.setScore(0, 7);
        int seven = quads(hud, false);
        hud.setScore(0, 1234);
        // 7 has one digit and 1234 has four, so the longer score adds 4 - 1 = 3 quads.
        assertEquals(seven + 3, quads(hud, false));

        // Tally: pending 5 and total 12 with their two labels; then the stage badge and its number.
        hud.startEnd();
        hud.setTally(5, 12, -1);
        // 5 is one digit, 12 is two and the labels are two more: 1 + 2 + 2 = 5.
        assertEquals(5, quads(hud, true));
        hud.showStage(2);
        // The badge and the one-digit 2 add two quads to the earlier 5.
        assertEquals(7, quads(hud, true));
    }
}
