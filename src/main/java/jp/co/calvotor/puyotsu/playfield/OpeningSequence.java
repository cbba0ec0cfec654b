package jp.co.calvotor.puyotsu.playfield;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/** Eight SpriteSheet pages shown through the play field's two entity lists.
 * Methods: getImage, layoutEntities (table-driven init), setPhase (toggles pages 0 and 1),
 * advance (completion check for entity list 1). */
public final class OpeningSequence {
	private SpriteSheet[] pages = new SpriteSheet[8];
	private boolean finished;

	/** 8 steps x 6 fields per row: page, frame, active, visible, layer, entity.
	 * entity=-1 leaves the page out of the entity lists. */
	private static final int[][] STEPS = {
			{ 0, 5, 1, 1, 6, 1 }, { 1, 7, 0, 1, 6, 1 },
			{ 2, 13, 1, 1, 0, 0 }, { 3, 10, 1, 1, 4, 1 }, { 4, 11, 1, 1, 4, 1 },
			{ 5, 12, 0, 0, 2, 0 },
			{ 6, 6, 0, 0, 0, -1 },
			{ 7, 9, 0, 0, 0, -1 },
	};

	/**
	 * Maps getImage index 0 or 1 to pages 6 and 7, the two that STEPS leaves out of the entity
	 * lists. Any other index is out of bounds.
	 */
	private static final int[] PAGE_IDS = { 6, 7 };

	public OpeningSequence(PlayField field) {
		for (int i = 0; i < 8; i++) {
			pages[i] = new SpriteSheet();
			pages[i].setSource(field.background);
		}
	}

	private boolean isStepDone(int index) {
		// A page counts as done when its position sits on its last frame, for example position 9 of 10
		// frames.
		return pages[index].getPosition() == pages[index].getFrameCount() - 1;
	}

	public final Sprite getImage(int index) {
		SpriteSheet page = pages[PAGE_IDS[index]];
		byte[] data = page.getSource().getSecondary(page.getFrameIndex());
		Sprite result = new Sprite();
		SpriteSheet.getFrameBoundsOrEmpty(result, data, 0);
		// Adds 160,112, the same offsets that positions in the preview package subtract.
		result.x += 160;
		result.y += 112;
		return result;
	}

	/**
	 * Both lists are emptied before the STEPS rows re-add pages in table order. Clearing finished
	 * restarts the two-stage advance().
	 */
	final void layoutEntities(PlayField field) {
		field.entities[0].reset();
		field.entities[1].reset();
		for (int i = 0; i < STEPS.length; i++) {
			SpriteSheet page = pages[STEPS[i][0]];
			page.reset();
			page.setFrame(STEPS[i][1]);
			page.setActive(STEPS[i][2] == 1);
			page.setVisible(STEPS[i][3] == 1);
			page.setLayer(STEPS[i][4]);
			if (STEPS[i][5] != -1) {
				field.entities[STEPS[i][5]].add(page);
			}
		}
		finished = false;
	}

	/** Toggles pages 0 and 1; only one of them is active. */
	public final void setPhase(boolean phase) {
		// A true phase gives page 0 frame 5 (active) and page 1 frame 7 (inactive). A false phase
		// gives page 0 frame 4 (inactive) and page 1 frame 8 (active).
		pages[0].setFrame(phase ? 5 : 4);
		pages[0].setActive(phase);
		pages[1].setFrame(phase ? 7 : 8);
		pages[1].setActive(!phase);
	}

	public final boolean isComplete() {
		// Compares the position of page 5 with 10, not with its last frame as isStepDone does.
		return pages[5].getPosition() == 10;
	}

	/**
	 * Two stages. The first waits for page 3's last frame, then shows page 5 and hides the given
	 * list; it returns false, including on that switching call. After that it returns true once
	 * page 5 reaches its last frame.
	 */
	public final boolean advance(EntityList field_entity) {
		if (!finished) {
			if (isStepDone(3)) {
				pages[5].setActive(true);
				pages[5].setVisible(true);
				field_entity.setVisible(false);
				field_entity.setActive(false);
				finished = true;
			}
			return false;
		}
		return isStepDone(5);
	}
}
