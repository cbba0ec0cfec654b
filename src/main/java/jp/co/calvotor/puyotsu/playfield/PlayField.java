/*
 * Runs a two-list play field whose graphics come from a resource cache loaded into a slot bank
 * registered as buffer 18. While not ready, draw(StreamLoader) empties the bank's tables and the
 * cache, queues a command batch and hands the cache to the loader. Once the cache holds commands,
 * refresh calls setup, which copies three ranges into the primary, secondary and object tables and
 * marks the field ready. The opening sequence shares that bank: start lays its pages into the two
 * lists, and isDone advances it on each call. draw(Canvas) paints list 0 at depth -200 behind list
 * 1 at depth 0.
 */
package jp.co.calvotor.puyotsu.playfield;

import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.resource.Listener;

public final class PlayField extends SpriteGroup {
	private final ResourceCache sprites;
	final SlotBank background;
	private final PrimaryByteTable scores;
	private final SecondaryByteTable effects;
	private final ObjectTable labels;
	private boolean ready;
	private OpeningSequence sequence;

	private static final int[] layerSizes = { 2, 4 };

	public PlayField(BufferSource buffers, Listener resources) {
		super(2, layerSizes);
		// 19 is the total of the 2 + 15 + 2 entries that setup copies out of this cache.
		this.sprites = new ResourceCache(resources, 19, 5);
		this.background = new SlotBank(2, 15, 2);
		this.scores = background.newPrimaryTable();
		this.effects = background.newSecondaryTable();
		this.labels = background.newObjectTable();
		buffers.setBuffer(18, background);
		for (int i = 0; i < 2; i++) {
			entities[i].setActive(false);
		}
		ready = false;
		// Built last because the sequence's constructor reads background, which must already be
		// assigned.
		sequence = new OpeningSequence(this);
	}

	public final Sprite getPage(int page) {
		return sequence.getImage(page);
	}

	public final void setup() {
		// The ready flag makes repeat calls no-ops until reset clears it.
		if (!ready) {
			// The source ranges 0-1, 2-16 and 17-18 sit end to end in the cache, and each lands at
			// index 0 of its table.
			scores.copyFrom(0, sprites, 0, 2);
			effects.copyFrom(0, sprites, 2, 15);
			labels.copyFrom(0, sprites, 17, 2);
			ready = true;
		}
	}

	public final void draw(StreamLoader loader) {
		if (!ready) {
			
			// Starting from empty tables and an empty cache means the queued batch does not stack
			// on an earlier load.
			reset(false);
				
			CommandQueue queue = sprites.getCommands(true);
			// The counts 2, 15 and 2 pushed below equal the ranges setup copies.
			queue.push(4096, 15100);
			queue.push(12288, 2);
			queue.push(12288, 15);
			queue.push(12545, 2);
			queue.push(8192, 0);
			loader.enqueue(sprites);
		}
	}

	public final void reset(boolean flush) {
		scores.clearAll();
		effects.clearAll();
		labels.clearAll();
		sprites.clear(flush);
		ready = false;
	}

	public final boolean isSequenceDone() {
		return sequence.isComplete();
	}

	public final void refresh() {
		if (sprites.hasCommands()) {
			setup();
		}
	}

	public final void drawIfVisible(StreamLoader loader) {
		if (sprites.hasCommands()) {
			loader.enqueue(sprites);
		}
	}

	public final void setEnabled(boolean enabled) {
		sequence.setPhase(enabled);
	}
	
	@Override
	public final void draw(Canvas buffer) {
		buffer.setDepth(-200);
		entities[0].draw(buffer);
		buffer.setDepth(0);
		entities[1].draw(buffer);
	}

	public final void start() {
		sequence.layoutEntities(this);
	}

	public final boolean isDone() {
		// Returns false while page 3 of the sequence has not reached its last frame and on the
		// call that switches over, which hides and deactivates list 1. Only later calls report
		// whether page 5 is on its last frame.
		return sequence.advance(entities[1]);
	}
}
