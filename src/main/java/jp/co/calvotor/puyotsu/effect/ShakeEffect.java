/*
 * Shows a five-frame animation over the host's layout 4. start places one sprite sheet over that
 * layout as the only entry in the host's first entity list, and skip does nothing.
 */
package jp.co.calvotor.puyotsu.effect;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class ShakeEffect implements Effect {

	private static final int[] frameIds = { 0, 1, 2, 3, 4 };

	private int index;
	private SpriteSheet[] sprites;

	@Override
	public void start(EffectController host) {
		sprites = new SpriteSheet[1];
		for (int i = 0; i < 1; i++) {
			sprites[i] = new SpriteSheet();
			sprites[i].setSource(host.layouts[4]);
		}
		index = 0;
		EntityList listObj = host.entities[0];
		listObj.reset();
		SpriteSheet sheet = sprites[0];
		int id = frameIds[index];
		sheet.reset();
		sheet.setFrame(id);
		sheet.setActive(true);
		sheet.setVisible(true);
		sheet.setPosition(0);
		sheet.setLayer(0);
		if (listObj != null) listObj.add(sheet);
	}

	@Override
	public boolean advance() {
		boolean more;
		SpriteSheet sheet = sprites[0];
		// Each wrap of the sheet moves to the next frame id, so ids 0 to 4 each play once, and the
		// wrap after id 4 returns false.
		if (!sheet.isWrapped()) more = true;
		else if (index == frameIds.length - 1) more = false;
		else {
			index++;
			int id = frameIds[index];
			sheet.setFrame(id);
			more = true;
		}
		return more;
	}

	@Override
	public void skip() {
	}
}
