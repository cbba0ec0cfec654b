/*
 * Holds three cursor sprites that draw from the scene's shared key slot bank and places them in
 * the scene's second entity list. layout() puts every sprite back on its base frame (11, 5, 8), so
 * setState() must run after it to show a selection; the menu state calls attach() and then
 * setSelection(1) in that order.
 */
package jp.co.calvotor.puyotsu.puyotsu_tenkey.scene;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class TenkeyCursorSprites {
    private SpriteSheet[] sprites = new SpriteSheet[3];

    private static final int[] positions = { 11, 5, 8 };

    public TenkeyCursorSprites(TenkeyScene scene) {
        for (int i = 0; i < 3; i++) {
            sprites[i] = new SpriteSheet();
            sprites[i].setSource(scene.keyLayer);
        }
    }

    /**
     * Only the second and third sprites change: 0 gives frames 6 and 8, 1 gives 5 and 9, and any
     * other value leaves both as they were.
     */
    public final void setState(int selected) {
        switch (selected) {
            case 0:
                sprites[1].setFrame(6);
                sprites[2].setFrame(8);
                break;
            case 1:
                sprites[1].setFrame(5);
                sprites[2].setFrame(9);
                break;
            default:
                break;
        }
    }

    public final void layout(TenkeyScene scene) {
        EntityList list = scene.entities[1];
        list.reset();

        for (int i = 0; i < 3; i++) {
            SpriteSheet sprite = sprites[i];
            sprite.reset();
            sprite.setFrame(positions[i]);
            sprite.setLayer(i);
            list.add(sprite);
        }
    }
}
