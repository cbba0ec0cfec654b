/*
 * Fills the scoreboard's entity list 1 with two sprites: one with the fixed frame 12, and one
 * whose frame is looked up in iconMapping using the current target from Globals.turnState.
 */
package jp.co.calvotor.puyotsu.scoreboard;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class RandomIcon {
    private SpriteSheet[] sprites;
    private final static int[] iconMapping = {
        12, 13, 31, 14, 15, 16, 32, 17, 18, 33, 19, 34, 20, 35, 21, 36, 22, 37, 38, 23, 39,
        24, 40, 25, 41, 26, 42, 43, 27, 44, 28, 29, 45, 46, 47, 48, 49, 30
    };

    public RandomIcon(ScoreBoard owner) {
        sprites = new SpriteSheet[2];
        for (int i = 0; i < 2; i++) {
            sprites[i] = new SpriteSheet();
            sprites[i].setSource(owner.partsGroup);
        }
    }

    public final void apply(ScoreBoard owner) {
        int seq = 1;
        EntityList r = owner.entities[seq++];
        r.reset();
        SpriteSheet sprite = sprites[0];
        sprite.reset();
        sprite.setFrame(12);
        r.add(sprite);

        // The target indexes the 38-entry table directly, so it must lie in 0..37; for example,
        // target 0 gives frame 12, the same frame as the first sprite.
        int index = Globals.turnState.getTarget();
        sprite = sprites[1];
        sprite.reset();
        sprite.setFrame(iconMapping[index]);
        r.add(sprite);
    }
}
