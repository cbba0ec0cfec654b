/*
 * Draws a guide between the touch start and end points held in the shared cache, using three
 * sprites: a start cap, a stretched middle and an end cap. It also draws a gauge marker placed by
 * onTouch. setValue draws a vertical guide for 64 and a horizontal one for 8 or 16, and 0 replays
 * the last guide kind. Any other value, or a missing point, hides the sprites. update refills list
 * 2 with the hidden sprites and the gauge and zeroes both stored values.
 */
package jp.co.calvotor.puyotsu.preview;

import jp.co.calvotor.puyotsu.effect2.CountdownEffect;
import jp.co.calvotor.puyotsu.app.TouchListener;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * Guide between the touch start and end points of the preview window,
 * plus a marker shown where the panel is touched.
 */
public final class PreviewSelector implements TouchListener {
	private SpriteSheet[] sprites = new SpriteSheet[3];
	private CountdownEffect gauge;
	private int currentValue;
	private int previousValue;
	
	PreviewSelector(PreviewField field) {
		for (int i = 0; i < 3; i++) {
			sprites[i] = new SpriteSheet();
			sprites[i].setSource(field.background);
		}
		gauge = new CountdownEffect();
		gauge.setSource(field.background);
	}

	private void clearSprites() {
		SpriteSheet sprite = sprites[0];
		sprite.setVisible(false);
		sprite = sprites[1];
		sprite.setVisible(false);
		sprite = sprites[2];
		sprite.setVisible(false);
	}

	final void reset() {
		gauge.setVisible(false);
	}

	final void setValue(int value) {
		// 0x58 is 64 | 16 | 8, so previousValue only ever records a guide kind.
		if((currentValue & 0x58) != 0)
			previousValue = currentValue;
		currentValue = value;
		
		if (value == -1) {
			clearSprites();
			return;
		}

		int rawTopX = Globals.sharedCache.getStartX();
		int rawTopY = Globals.sharedCache.getStartY();
		int rawBottomX = Globals.sharedCache.getEndX();
		int rawBottomY = Globals.sharedCache.getEndY();
		// A -1 in any coordinate means there is no complete drag, so nothing is drawn.
		if (rawTopX == -1 || rawTopY == -1 || rawBottomX == -1 || rawBottomY == -1) {
			clearSprites();
			return;
		}

		// Rounds each coordinate down to an even value, so 7 becomes 6.
		int topX = rawTopX / 2 * 2;
		int topY = rawTopY / 2 * 2;
		int bottomX = rawBottomX / 2 * 2;
		int bottomY = rawBottomY / 2 * 2;
		if (value == 0)
			value = previousValue;
		int height, width;
		int frameStart, frameMiddle, frameEnd;
		int clipX, clipY;
		
		switch (value) {
		case 64:
			// A vertical guide is drawn only when the end point lies below the start point.
			if (bottomY <= topY) {
				clearSprites();
				return;
			}

			width = 4096;
			// The span is shifted left by 11, so a span of 10 gives 20480. The fixed width 4096
			// equals 2 << 11.
			height = Math.abs(bottomY - topY) << 11;
			frameStart = 13;
			frameMiddle = 14;
			frameEnd = 15;

			clipX = topX;
			clipY = bottomY;
			// The middle is anchored at the start cap's point (topX, bottomY).
			bottomX = topX;
			break;

		case 8:
		case 16:
			if (topX == bottomX) {
				clearSprites();
				return;
			}
			// Frames 16-18 are used when dragging right and 19-21 when dragging left. In both
			// cases the middle is anchored at the end x on the start row, because bottomY snaps to
			// topY.
			if (topX < bottomX) {
				frameStart = 16;
				frameMiddle = 17;
				frameEnd = 18;

				width = (bottomX - topX) << 11;
				height = 4096;
				clipX = bottomX;
				clipY = topY;
				bottomY = topY;
			} else {
				frameStart = 19;
				frameMiddle = 20;
				frameEnd = 21;

				width = (topX - bottomX) << 11;
				height = 4096;
				clipX = bottomX;
				clipY = topY;
				bottomY = topY;
			}
			break;

		default:
			clearSprites();
			return;
		}

		SpriteSheet sprite = sprites[2];
		sprite.setFrame(frameEnd);
		// Every position in this class has 160 and 112 subtracted, the same shift the gauge uses.
		sprite.setOffset(topX - 160, topY - 112);
		sprite.setVisible(true);
		sprite = sprites[1];
		// When either size is not positive, only the two caps are shown.
		if (width <= 0 || height <= 0) {
			sprite.setVisible(false);
		}

		else {
			sprite.setFrame(frameMiddle);
			sprite.setOffset(bottomX - 160, bottomY - 112);
			sprite.setOrigin(width, height);
			sprite.setVisible(true);
		}
		sprite = sprites[0];
		sprite.setFrame(frameStart);
		sprite.setOffset(clipX - 160, clipY - 112);
		sprite.setVisible(true);
	}
	
	final void update(PreviewField field, boolean enabled) {
	    EntityList page = field.getPage(2);
		page.reset();
		if(enabled) {
			// With both values zeroed, a later setValue(0) hides the sprites until a guide kind
			// has been set.
			currentValue = 0;
			previousValue = 0;
			for (int j = 0; j < 3; j++) {
				sprites[j].reset();
				sprites[j].setVisible(false);
				sprites[j].setActive(false);
				
				page.add(sprites[j]);
			}
			
			gauge.reset();
			gauge.setVisible(false);
			page.add(gauge);
		} else {
		    page.setActive(false);
		}
	}

	@Override
	public final boolean onTouch(int type, int x, int y) {
		boolean result;

		switch (type) {
		// Type 0 shows frame 23 and type 1 shows frame 22, both placed at the touch point and
		// clamped. Other types return false and leave the gauge unchanged.
		case 0:
			gauge.setFrame(23);
			gauge.setOffset(x - 160, y - 112);
			gauge.clampPosition(2);
			result = true;
			break;

		case 1:
			gauge.setFrame(22);
			gauge.setOffset(x - 160, y - 112);
			gauge.clampPosition(2);
			result = true;
			break;

		default:
			result = false;
			break;
		}

		return result;
	}
}
