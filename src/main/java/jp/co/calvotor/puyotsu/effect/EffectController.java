/*
 * Owns five sprite segments, each a resource cache filled through a stream loader plus a slot bank
 * split into header, body and footer tables. It plays one Effect at a time in its single entity
 * list. drawSegment writes a command queue into a segment's cache and enqueues it on the loader.
 * updateSprites later copies every cache that has commands into that segment's tables through
 * prepareSegment.
 */
package jp.co.calvotor.puyotsu.effect;

import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.resource.Listener;

public final class EffectController extends SpriteGroup {

	// Header, body and footer table sizes per segment; rows 5 and 6 are alternate layouts for segment 2.
	static final int[][] segments = { { 2, 7, 8, 0 }, { 2, 5, 6, 0 }, { 11, 22, 14, 0 }, { 1, 2, 1, 0 }, { 5, 21, 7, 0 },
			{ 11, 22, 9, 0 }, { 11, 22, 5, 9 } };

	/**
	 * Buffer ids under which the five slot banks are registered with the buffer source, indexed by
	 * segment.
	 */
	static final int[] layerIds = { 20, 21, 22, 23, 24 };
	static final int[] offsets = { 17000, 17100, 17200, 17300, 17400 };
	private static final int[] defaultLayers = { 1 };

	private Effect effect;
	private final ResourceCache[] sprites = new ResourceCache[5];
	final SlotBank[] layouts = new SlotBank[5];
	private final PrimaryByteTable[] headers = new PrimaryByteTable[5];
	private final SecondaryByteTable[] bodies = new SecondaryByteTable[5];
	private final ObjectTable[] footers = new ObjectTable[5];
	/**
	 * Set by prepareSegment and cleared only by resetSegment. While it is true, prepareSegment and
	 * drawSegment return at once, so each copy must be followed by a reset.
	 */
	private boolean busy;
	/**
	 * Counts drawSegment calls since the last reset of all segments without redraw. prepareSegment
	 * and resetSegment choose their segment 2 paths from it.
	 */
	private int drawnCount;
	/**
	 * Set by updateSprites just before each copy and cleared by a full copy, so the partial
	 * segment 2 copy only runs when prepareSegment is called directly.
	 */
	private boolean pendingRefresh;

	public EffectController(BufferSource source, Listener listener) {
		super(1, defaultLayers);
		for (int i = 0; i < 5; i++) {
			// Cache size is the sum of the three table sizes, for example 11 + 22 + 14 = 47 slots
			// for segment 2.
			int t2 = segments[i][0] + segments[i][1] + segments[i][2];
			sprites[i] = new ResourceCache(listener, t2, 7);
			layouts[i] = new SlotBank(segments[i][0], segments[i][1], segments[i][2]);
			headers[i] = layouts[i].newPrimaryTable();
			bodies[i] = layouts[i].newSecondaryTable();
			footers[i] = layouts[i].newObjectTable();
			source.setBuffer(layerIds[i], layouts[i]);
		}
		for (int i = 0; i < 1; i++) {
			entities[i].setActive(false);
		}
		busy = false;
		drawnCount = 0;
		pendingRefresh = false;
	}

	public void updateSprites() {
		for (int i = 0; i < 5; i++) {
			if (sprites[i].hasCommands()) {
				pendingRefresh = true;
				prepareSegment(i);
			}
		}
	}

	public void drawReady(StreamLoader loader) {
		for (int i = 0; i < 5; i++) {
			if (sprites[i].hasCommands()) {
				loader.enqueue(sprites[i]);
			}
		}
	}

	public void prepareSegment(int i) {
		if (busy) return;
		// In the partial copy, ep = 11 + 22 = 33, eb = 5 and eo = 9, so cache slots 42-46 go into
		// footer entries 9-13 and the header, body and footer entries 0-8 are left as they are.
		if (i == 2 && drawnCount == 2 && !pendingRefresh) {
			int ep = segments[6][0] + segments[6][1];
			int eb = segments[6][2];
			int eo = segments[6][3];
			footers[i].copyFrom(eo, sprites[i], ep + eo, eb);
		} else {
			// The full copy lays the cache out in order: for segment 0, slots 0-1 go to the
			// header, 2-8 to the body and 9-16 to the footer.
			int sh = segments[i][0];
			headers[i].copyFrom(0, sprites[i], 0, sh);
			int so = 0 + sh;
			int sb = segments[i][1];
			bodies[i].copyFrom(0, sprites[i], so, sb);
			int sf = segments[i][2];
			footers[i].copyFrom(0, sprites[i], so + sb, sf);
			pendingRefresh = false;
		}
		busy = true;
	}

	public void resetSegment(int i, boolean redraw) {
		if (i == -1) {
			for (int b = 0; b < 5; b++) {
				headers[b].clearAll();
				bodies[b].clearAll();
				footers[b].clearAll();
				sprites[b].clear(redraw);
				if (!redraw) drawnCount = 0;
			}
		} else if (i == 2) {
			// Partial clear of segment 2. tail = 5 - 1 = 4, so footer entries 9-12 and 13 and cache
			// slots 42-45 and 46 are cleared.
			if (drawnCount == 1 && !redraw) {
				int tail = segments[6][2] - 1;
				for (int k = segments[6][3]; k < segments[6][3] + tail; k++) {
					footers[2].removeAt(k);
				}
				footers[2].removeAt(13);
				int p = segments[6][0] + segments[6][1] + segments[6][3];
				for (int k = p; k < p + tail; k++) {
					sprites[2].clearSlot(k);
				}
				sprites[2].clearSlot(46);
			} else {
				headers[2].clearAll();
				bodies[2].clearAll();
				footers[2].clearAll();
				sprites[2].clear(redraw);
			}
		} else {
			headers[i].clearAll();
			bodies[i].clearAll();
			footers[i].clearAll();
			sprites[i].clear(redraw);
		}
		busy = false;
	}

	public void drawSegment(StreamLoader loader, int i) {
		if (busy) return;
		if (i == 2) {
			// The first segment 2 draw resets all segments and pushes the row 5 sizes. Later draws
			// push the row 6 sizes, with its offset of 9 placed before the footer size.
			if (drawnCount == 0) {
				resetSegment(-1, false);
				CommandQueue cmd = sprites[2].getCommands(true);
				cmd.push(4096, offsets[2]);
				cmd.push(12288, segments[5][0]);
				cmd.push(12288, segments[5][1]);
				cmd.push(12545, segments[5][2]);
				cmd.push(24576, 4);
				cmd.push(12545, 1);
				cmd.push(8192, 0);
			} else {
				CommandQueue cmd = sprites[2].getCommands(true);
				cmd.push(4096, offsets[2]);
				cmd.push(12288, segments[6][0]);
				cmd.push(12288, segments[6][1]);
				cmd.push(24576, segments[6][3]);
				cmd.push(12545, segments[6][2]);
				cmd.push(16384, 0);
				cmd.push(8192, 0);
			}
			loader.enqueue(sprites[2]);
		} else {
			// Clears all five segments first, which zeroes drawnCount, so it ends at 1.
			resetSegment(-1, false);
			CommandQueue cmd = sprites[i].getCommands(true);
			cmd.push(4096, offsets[i]);
			cmd.push(12288, segments[i][0]);
			cmd.push(12288, segments[i][1]);
			cmd.push(12545, segments[i][2]);
			cmd.push(16384, 0);
			cmd.push(16384, 0);
			cmd.push(8192, 0);
			loader.enqueue(sprites[i]);
		}
		drawnCount++;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.setDepth(0);
		entities[0].draw(canvas);
	}

	/**
	 * Each type builds the effect that reads layouts[type]: 0 pop, 1 wait, 2 cascade, 3 blink, 4
	 * shake. The new effect replaces the old one and resets entity list 0 to hold only its sheet.
	 */
	public void setEffect(int type) {
		Effect e;
		switch (type) {
		case 0:
			e = new PopEffect();
			break;
		case 1:
			e = new WaitEffect();
			break;
		case 2:
			e = new CascadeEffect();
			break;
		case 3:
			e = new BlinkEffect();
			break;
		case 4:
			e = new ShakeEffect();
			break;
		default:
			e = null;
			break;
		}
		effect = e;
		effect.start(this);
	}

	/**
	 * setEffect must run first, because the effect field starts unset.
	 */
	public boolean advanceEffect() {
		return effect.advance();
	}

	public void stepEffect() {
		effect.skip();
	}

	public int getDrawnCount() {
		return drawnCount;
	}
}
