/*
 * Plays one sprite sheet over the host's layout 2 through two frame sequences. start begins
 * sequence 0 at frame 0, and advance moves to the next frame of the sequence each time the sheet
 * wraps, returning false after the last frame. skip jumps to sequence 1.
 */
package jp.co.calvotor.puyotsu.effect;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class CascadeEffect implements Effect {

	private static final int[][] sequences = { { 0, 1, 2, 3, 4, 5, 6, 7 }, { 8, 9, 10 } };

	private int sequence;
	private int frame;
	private SpriteSheet[] sprites;

	@Override
	public void start(EffectController host) {
		sprites = new SpriteSheet[1];
		for (int i = 0; i < 1; i++) {
			sprites[i] = new SpriteSheet();
			sprites[i].setSource(host.layouts[2]);
		}
		sequence = 0;
		frame = 0;
		EntityList listObj = host.entities[0];
		listObj.reset();
		SpriteSheet sheet = sprites[0];
		int id = sequences[sequence][frame];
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
		if (!sheet.isWrapped()) more = true;
		else if (frame == sequences[sequence].length - 1) more = false;
		else {
			frame++;
			int id = sequences[sequence][frame];
			sheet.setFrame(id);
			more = true;
		}
		return more;
	}

	@Override
	public void skip() {
		// Only sequence 0 can be skipped. For example, from frame 3 of {0..7} the sheet jumps to
		// frame id 8, and advance then runs 8, 9 and 10.
		if (sequence == sequences.length - 1) return;
		sequence++;
		frame = 0;
		int id = sequences[sequence][frame];
		sprites[0].setFrame(id);
	}
}
