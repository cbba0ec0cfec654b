package jp.co.calvotor.puyotsu.effect;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class WaitEffect implements Effect {

	/**
	 * Five animations are played in order, and advance returns false after the fifth finishes.
	 */
	private static final int[] frameIds = { 0, 1, 2, 3, 4 };

	private int index;
	private SpriteSheet[] sprites;

	@Override
	public void start(EffectController host) {
		sprites = new SpriteSheet[1];
		for (int i = 0; i < 1; i++) {
			sprites[i] = new SpriteSheet();
			sprites[i].setBank(host.layouts[1]);
		}
		index = 0;
		EntityList listObj = host.entities[0];
		listObj.reset();
		SpriteSheet sheet = sprites[0];
		int id = frameIds[index];
		sheet.reset();
		sheet.setAnimation(id);
		sheet.setLoop(true);
		sheet.setVisible(true);
		sheet.setFrame(0);
		sheet.setPriority(0);
		if (listObj != null) listObj.add(sheet);
	}

	@Override
	public boolean advance() {
		boolean more;
		SpriteSheet sheet = sprites[0];
		if (!sheet.isFinished()) more = true;
		else if (index == frameIds.length - 1) more = false;
		else {
			index++;
			int id = frameIds[index];
			sheet.setAnimation(id);
			more = true;
		}
		return more;
	}

	@Override
	public void skip() {
	}
}
