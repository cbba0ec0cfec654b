/*
 * Drives PlayerBoard in the order LoadingScene uses: queue its resources, run the loader, set up,
 * start, then draw, update and release. CanvasProbe's canvas has no renderer, so the test inspects
 * the quads it has buffered. Slot 3 of the first stage part shows whether the loaded table is
 * bound.
 */
package jp.co.calvotor.puyotsu.playerboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jp.co.calvotor.puyotsu.loader.AssetFiles;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.locallibrary.render.CanvasProbe;
import jp.co.calvotor.puyotsu.locallibrary.render.GraphicsBufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.SpriteCanvas;

import org.junit.Test;

/** The boot splash view as LoadingScene drives it: queue, load, bind, draw, step, release. */
public class PlayerBoardTest {

    @Test
    public void loadsItsAssetPlaysTheOpeningAndReleases() throws Exception {
        PlayerBoard board = new PlayerBoard(GraphicsBufferSource.create(null), AssetFiles.NO_RELEASE);
        StreamLoader loader = AssetFiles.loader();
        board.queueResources(loader);
        AssetFiles.run(loader);
        board.setup();
        // setup() binds the loaded table into slot 3; release(true) empties it again below.
        assertNotNull(board.stageParts[0].getSecondary(3));
        board.start();

        SpriteCanvas canvas = CanvasProbe.canvas();
        SpriteGroup view = board;
        view.draw(canvas);
        // The first draw buffers exactly one quad.
        assertEquals(1, CanvasProbe.quads(canvas).size());

        // Animation 2 holds after its 48 frames; then the board moves to animation 3.
        assertFalse(board.isReady());
        // Exactly 48 updates make isReady() true, while isDone() stays false.
        for (int i = 0; i < 48; i++) {
            board.update();
        }
        assertTrue(board.isReady());
        assertFalse(board.isDone());

        board.release(true);
        assertNull(board.stageParts[0].getSecondary(3));
    }
}
