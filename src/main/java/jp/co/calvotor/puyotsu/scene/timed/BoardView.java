/*
 * Sprite group with one layer that owns a ResourceCache, a SlotBank and three tables filled from
 * that cache, plus a SpriteSheet used as a menu. addTo pushes five commands into the cache and
 * enqueues it on a StreamLoader. After loading, load copies cache entries into the tables, and
 * unload clears them in reverse order. The loaded flag turns repeated addTo, load and unload calls
 * into no-ops. The menu methods set the sheet's position and report isWrapped.
 */
package jp.co.calvotor.puyotsu.scene.timed;

import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.resource.Listener;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class BoardView extends SpriteGroup {
	private static final int[] layerIds = { 1 };

	private final PrimaryByteTable animA;

	private final SecondaryByteTable animB;

	private final ObjectTable animC;

	private final ResourceCache board;

	private boolean loaded;

	private SpriteSheet menu;

	private final SlotBank spriteSet;

	public BoardView(final BufferSource src, final Listener listener) {
		super(BoardView.layerIds.length, BoardView.layerIds);
		this.board = new ResourceCache(listener, 5, 5);
		this.spriteSet = new SlotBank(1, 3, 1);
		this.animA = this.spriteSet.newPrimaryTable();
		this.animB = this.spriteSet.newSecondaryTable();
		this.animC = this.spriteSet.newObjectTable();
		// Registers spriteSet as buffer 5 on src, so src can reach these tables.
		src.setBuffer(5, this.spriteSet);
		this.loaded = false;
		(this.menu = new SpriteSheet()).setSource(this.spriteSet);
	}

	public final void load() {
		if (!this.loaded) {
			// The entry counts 1, 3 and 1 match the SlotBank(1, 3, 1) sizes.
			this.animA.copyFrom(0, this.board, 0, 1);
			this.animB.copyFrom(0, this.board, 1, 3);
			this.animC.copyFrom(0, this.board, 4, 1);
			this.loaded = true;
		}
	}

	public final void addTo(final StreamLoader loader) {
		if (!this.loaded) {
			// Commands are pushed only while not loaded, so a second addTo before unload queues
			// nothing.
			final CommandQueue data = this.board.getCommands(true);
			data.push(4096, 4);
			data.push(12288, 1);
			data.push(12288, 3);
			data.push(12545, 1);
			data.push(8192, 0);
			loader.enqueue(this.board);
		}
	}

	/**
	 * The tidy flag goes to board.clear; TimedScene passes true from suspend and false from exit.
	 */
	public final void unload(final boolean tidy) {
		if (this.loaded) {
			this.animC.clearAll();
			this.animB.clearAll();
			this.animA.clearAll();
			this.board.clear(tidy);
			this.loaded = false;
		}
	}

	public final void loadIfReady() {
		if (this.board.hasCommands()) {
			this.load();
		}
	}

	/**
	 * Re-enqueues the cache only when it still holds commands. It does not start the loader, which
	 * the caller must do.
	 */
	public final void renderIfReady(final StreamLoader loader) {
		if (this.board.hasCommands()) {
			loader.enqueue(this.board);
		}
	}

	public final void updateMenu() {
		// entities[0] is the single layer that layerIds declares.
		final EntityList entity = this.entities[0];
		// Resets both the layer and the menu, then re-adds the menu at position 1.
		entity.reset();
		this.menu.reset();
		this.menu.setPosition(1);
		entity.add(this.menu);
	}

	public final void hideMenu() {
		this.menu.setPosition(0);
	}

	public final void showMenu() {
		this.menu.setPosition(2);
	}

	public final boolean isMenuReady() {
		return this.menu.isWrapped();
	}
}
