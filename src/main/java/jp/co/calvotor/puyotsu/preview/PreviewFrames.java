/*
 * Shows three frame sprites from the preview bank in entity list 1 and registers the touch areas
 * that produce key flags. update either resets and deactivates the list, or refills it with frames
 * 0-2 or 4-6 and adds six touch areas read from bank entry 8 or 10. setFlags, called on every
 * preview update, picks each sprite's palette from those same flag bits.
 */
package jp.co.calvotor.puyotsu.preview;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.input.SharedCache;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * Frame sprites of the preview window; also registers the touch areas that map to key flags.
 */
public final class PreviewFrames {
    private SpriteSheet[] sprites = new SpriteSheet[3];
    /**
     * Element i of the frame data gives the touch area for FLAG_VALUES[i], so the order here must
     * match that data.
     */
    private static final int[] FLAG_VALUES = { 32768, 4096, 16384, 8192, 65536, 1 };

    public PreviewFrames(PreviewField field) {
        for (int i = 0; i < 3; i++) {
            sprites[i] = new SpriteSheet();
            sprites[i].setSource(field.background);
        }
    }

    public final void setFlags(int flags) {
    	SpriteSheet sprite = sprites[0];
    	// The first matching bit wins, checked in the order 0x1000, 0x8000, 0x2000, 0x4000. For
    	// example, flags 0x9000 give palette 2.
    	if ((flags & 0x1000) != 0)
    		sprite.setPalette(2);
    	 else if ((flags & 0x8000) != 0)
    		 sprite.setPalette(1);
    	 else if ((flags & 0x2000) != 0)
    		 sprite.setPalette(4);
    	 else if ((flags & 0x4000) != 0)
    		 sprite.setPalette(3);
    	 else
    		 sprite.setPalette(0);

    	sprite = sprites[1];
    	// Sprite 1 follows bit 0x10000 and sprite 2 follows bit 1, each on palette 1 when set and
    	// palette 0 otherwise.
    	if ((flags & 0x10000) != 0)
    		sprite.setPalette(1);
    	else
    		sprite.setPalette(0);
    	
    	sprite = sprites[2];
    	if ((flags & 1) != 0)
    	    sprite.setPalette(1);
    	else
    	    sprite.setPalette(0);
    }

    final void update(PreviewField field, boolean clearCursor, boolean showPages) {
        EntityList page = field.getPage(1);
        page.reset();
        if (showPages) {
        	page.setActive(false);
        } else {
            SpriteSheet sprite = sprites[0];
    		sprite.reset();
    		sprite.setFrame(clearCursor ? 4 : 0);
    		sprite.setActive(false);
    		page.add(sprite);

    		sprite = sprites[1];
    		sprite.reset();
    		sprite.setFrame(clearCursor ? 5 : 1);
    		sprite.setActive(false);
    		page.add(sprite);

    		sprite = sprites[2];
    		sprite.reset();
    		sprite.setFrame(clearCursor ? 6 : 2);
    		sprite.setActive(false);
    		page.add(sprite);

    		// One Sprite is reused. Each rectangle is read right after getFrameBoundsCentered fills it.
    		Sprite clipResult = new Sprite();
            // Entry 10 goes with frames 4-6 and entry 8 with frames 0-2.
            int cacheOffset = clearCursor ? 10 : 8;
            // one touch area per key flag, taken from the frame's rectangles
            for(int i = 0; i < FLAG_VALUES.length; i++) {
              int flagValue = FLAG_VALUES[i];
              SlotBank bank = field.background;
              byte[] frameData = bank.getSecondary(cacheOffset);
              // Overwrites clipResult with the rectangle of element i before it is passed on.
              SpriteSheet.getFrameBoundsCentered(clipResult, frameData, i);
              SharedCache sharedCache = Globals.sharedCache;
              sharedCache.addKeyArea(clipResult.x, clipResult.y, clipResult.width, clipResult.height, flagValue);
            }
        }
    }

}
