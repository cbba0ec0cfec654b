package jp.co.calvotor.puyotsu.sprite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.List;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.render.CanvasProbe;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.locallibrary.render.SpriteCanvas;

import org.junit.Test;

/** Frame tables (the secondary block format) drawn through a real SpriteCanvas. */
public class SpriteDrawTest {

    /** One animation: frames of one entry each, {kind, x, y, w, h, rgb}; kind -1 fills a rect, -0x50 only places. */
    private static byte[] anim(int first, int[]... frames) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(first);
        out.writeShort(frames.length);
        int offset = 4 + 5 * frames.length;
        for (int[] f : frames) {
            out.writeInt(offset);
            out.writeByte(1);
            offset += f[0] == -1 ? 17 : 12;
        }
        for (int[] f : frames) {
            out.writeShort(-1);
            out.writeShort(f[0]);
            out.writeShort(f[1]);
            out.writeShort(f[2]);
            out.writeShort(f[3]);
            out.writeShort(f[4]);
            if (f[0] == -1) {
                out.writeByte(f[5] >> 16);
                out.writeByte(f[5] >> 8);
                out.writeByte(f[5]);
                out.writeByte(0);
                out.writeByte(100);
            }
        }
        // A placing entry's angle is read past its 12 bytes.
        out.writeShort(0);
        return bytes.toByteArray();
    }

    private static int[] rect(int x, int y, int w, int h, int rgb) {
        return new int[] { -1, x, y, w, h, rgb };
    }

    /** Colour of the one quad each update draws. */
    private static int[] play(SpriteSheet sheet, int updates) throws Exception {
        EntityList list = new EntityList(1);
        list.add(sheet);
        SpriteCanvas canvas = CanvasProbe.canvas();
        int[] colors = new int[updates];
        for (int i = 0; i < updates; i++) {
            list.draw(canvas);
            list.tick();
            List<int[]> quads = CanvasProbe.quads(canvas);
            colors[i] = quads.get(i)[4] & 0xffffff;
        }
        return colors;
    }

    @Test
    public void animationLoopsFromItsLoopStartOrHoldsAtItsEnd() throws Exception {
        SlotBank bank = CanvasProbe.bank(
                anim(2, rect(0, 0, 8, 8, 0xa0), rect(0, 0, 8, 8, 0xa1), rect(0, 0, 8, 8, 0xa2)),
                anim(2, rect(-4, 6, 8, 8, 0xb0), rect(0, 0, 8, 8, 0xb1)));
        SpriteSheet loop = new SpriteSheet();
        loop.setSource(bank);
        loop.setFrame(0);
        // Past the last frame, playback resumes at frame firstFrame - 1.
        assertArrayEquals(new int[] { 0xa0, 0xa1, 0xa2, 0xa1, 0xa2, 0xa1 }, play(loop, 6));
        assertFalse(loop.isWrapped());

        SpriteSheet hold = new SpriteSheet();
        hold.setSource(bank);
        hold.setFrameAndPosition(1, 0);
        hold.setOffset(10, 20);
        SpriteCanvas canvas = CanvasProbe.canvas();
        hold.render(canvas, 0, 0);
        // Frame entries are centre-relative: the screen centre, the offset and the entry add up.
        assertArrayEquals(new int[] { 166, 138, 8, 8, 0xff0000b0 }, CanvasProbe.quads(canvas).get(0));
        hold.update();
        assertFalse(hold.isWrapped());
        hold.update();
        // First frame == frame count: no loop, the last frame holds and the sheet reports the wrap.
        assertTrue(hold.isWrapped());
        assertEquals(1, hold.getPosition());
        hold.setActive(false);
        hold.setPosition(0);
        hold.update();
        assertEquals(0, hold.getPosition());
    }

    @Test
    public void groupPlacesItsChildrenFromItsOwnFrame() throws Exception {
        SlotBank bank = CanvasProbe.bank(
                anim(0, new int[] { -0x50, 20, -10, 4096, 4096 }, new int[] { -0x50, -30, 0, 8192, 4096 }),
                anim(0, rect(0, 0, 8, 8, 0xc0)));
        SpriteGroup group = new SpriteGroup(1);
        SpriteSheet child = new SpriteSheet();
        group.setSource(bank);
        child.setSource(bank);
        group.setFrame(0);
        child.setFrame(1);
        group.add(child);
        SpriteCanvas canvas = CanvasProbe.canvas();
        group.render(canvas, 0, 0);
        group.update();
        group.render(canvas, 0, 0);
        List<int[]> quads = CanvasProbe.quads(canvas);
        assertArrayEquals(new int[] { 180, 102, 8, 8, 0xff0000c0 }, quads.get(0));
        // The second frame moves the child and doubles its width.
        assertArrayEquals(new int[] { 130, 112, 16, 8, 0xff0000c0 }, quads.get(1));
    }

    @Test
    public void numberIsDrawnDigitByDigit() throws Exception {
        int[][] glyphs = new int[11][];
        for (int d = 0; d < 11; d++) {
            glyphs[d] = rect(0, 0, 8, 10, 0xd0 + d);
        }
        SlotBank bank = CanvasProbe.bank(anim(0, glyphs));
        NumberSprite number = new NumberSprite();
        number.setSource(bank);
        // Five digits, right-aligned (flag 4): the units digit sits four widths right of x.
        number.setup(0, -1, 0, 5, 4);
        number.clampPosition(305);
        SpriteCanvas canvas = CanvasProbe.canvas();
        number.render(canvas, 0, 0);
        List<int[]> quads = CanvasProbe.quads(canvas);
        assertEquals(3, quads.size());
        assertArrayEquals(new int[] { 192, 112, 8, 10, 0xff0000d5 }, quads.get(0));
        assertArrayEquals(new int[] { 184, 112, 8, 10, 0xff0000d0 }, quads.get(1));
        assertArrayEquals(new int[] { 176, 112, 8, 10, 0xff0000d3 }, quads.get(2));
    }
}
