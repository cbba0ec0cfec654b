package jp.co.calvotor.puyotsu.locallibrary.render;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import jp.co.calvotor.puyotsu.app.DisplayConfigurable;
import jp.co.calvotor.puyotsu.locallibrary.animation.AnimationBase;

/**
 * Test support: a real SpriteCanvas with no renderer behind it (never flushed), the quads it has
 * buffered, and frame tables put straight into a SlotBank.
 */
public final class CanvasProbe {

    private CanvasProbe() {
    }

    /** The canvas, with the 320x224 screen's centre as the animations' view offset. */
    public static SpriteCanvas canvas() {
        AnimationBase.setEngine(new DisplayConfigurable() {
            public void configureDisplay(int width, int height, int orientation) {
            }

            public int getHalfWidth() {
                return 160;
            }

            public int getHalfHeight() {
                return 112;
            }
        });
        return (SpriteCanvas) GraphicsBufferSource.create(null).createRenderer();
    }

    public static SlotBank bank(byte[]... tables) {
        SlotBank bank = new SlotBank(0, tables.length, 0);
        for (int i = 0; i < tables.length; i++) {
            bank.setSecondary(i, tables[i]);
        }
        return bank;
    }

    /** {x, y, width, height, color} of each quad buffered, in drawing order. */
    public static List<int[]> quads(SpriteCanvas canvas) throws Exception {
        Object buffer = read(SpriteCanvas.class, canvas, "commands");
        int[] words = (int[]) read(CommandBuffer.class, buffer, "commands");
        int end = (Integer) read(CommandBuffer.class, buffer, "position");
        List<int[]> quads = new ArrayList<int[]>();
        // Word 0 is the buffer's start word; each quad is 14 words (header, 4 corners of x, y, z,
        // colour).
        for (int i = 1; i + 14 <= end; i += 14) {
            quads.add(new int[] { words[i + 1], words[i + 2], words[i + 7] - words[i + 1],
                    words[i + 8] - words[i + 2], words[i + 13] });
        }
        return quads;
    }

    private static Object read(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
