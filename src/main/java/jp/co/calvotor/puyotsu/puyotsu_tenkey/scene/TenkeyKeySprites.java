/*
 * Builds the five key sprites of the panel, all reading the scene's shared slot bank, and puts
 * them in the scene's first entity list. Only the first sprite goes into the list directly. Each
 * of the other four is wrapped in its own sprite group, and layout() resets, places and adds that
 * group instead.
 */
package jp.co.calvotor.puyotsu.puyotsu_tenkey.scene;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteGroup;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class TenkeyKeySprites {
    private SpriteSheet[] sprites = new SpriteSheet[5];
    private SpriteGroup[] frames;

    private static final int[] offsets = { 39, 27, 28, 27, 28 };
    private static final int[][] pairs = { { 14, 0 }, { 14, 0 }, { 14, 2 }, { 14, 2 } };
    private static final int[] speeds = { 1, 1, 1, 1 };

    public TenkeyKeySprites(TenkeyScene scene) {
        for (int i = 0; i < 5; i++) {
            sprites[i] = new SpriteSheet();
            sprites[i].setSource(scene.keyLayer);
        }
        frames = new SpriteGroup[4];
        for (int i = 0; i < 4; i++) {
            frames[i] = new SpriteGroup(speeds[i]);
            frames[i].setSource(scene.keyLayer);
        }
    }

    /**
     * Each call rebuilds list 0 from scratch, giving it one sheet plus four groups, which are the
     * five entries the scene reserves for it. Sheets take layers 0 to 4 and groups take layers 5
     * to 8.
     */
    public final void layout(TenkeyScene scene) {
        EntityList list = scene.entities[0];
        list.reset();

        for (int i = 0; i < 5; i++) {
            SpriteSheet sprite = sprites[i];
            sprite.reset();
            sprite.setFrame(offsets[i]);
            sprite.setLayer(i);
        }
        list.add(sprites[0]);

        // the remaining sprites are shown through frames
        for (int i = 0; i < 4; i++) {
            SpriteGroup frame = frames[i];
            frame.reset();
            frame.setFrame(pairs[i][0]);
            frame.setPosition(pairs[i][1]);
            frame.setLayer(i + 5);
            frame.setActive(false);
            frame.add(sprites[i + 1]);

            list.add(frame);
        }
    }
}
