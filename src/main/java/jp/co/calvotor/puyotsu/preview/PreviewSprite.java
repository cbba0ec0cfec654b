package jp.co.calvotor.puyotsu.preview;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/** Single SpriteSheet shown in the preview's first entity list.
 * Methods: update (frame select), setMode (palette select). */
public final class PreviewSprite {
	private SpriteSheet sprite = new SpriteSheet();

	public PreviewSprite(PreviewField field) {
		sprite.setSource(field.background);
	}

	final void update(PreviewField field, boolean clearCursor) {
		EntityList frame = field.getPage(0);
		frame.reset();
		// Frame 7 when the flag is set, otherwise frame 3. The sprite is added inactive.
		int gfxID = clearCursor ? 7 : 3;
		sprite.reset();
		sprite.setFrameAndPosition(gfxID, 0);
		sprite.setActive(false);
		frame.add(sprite);
	}

	public final void setMode(boolean active) {
		// Palette 0 when enabled, 1 otherwise.
		sprite.setPalette(active ? 0 : 1);
	}

}
