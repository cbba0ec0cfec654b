/*
 * Builds a preview panel from one streamed sprite sheet. load clears the cache and tables, queues
 * a command script sized for the 2/12/2 slot bank and enqueues the cache on the loader. setup,
 * reached through reinit once the cache has commands, copies the cache into the three tables of
 * that bank. begin then fills the single entity list with pieces 2 to 4 drawn from the bank. The
 * initialized flag stops load and setup from repeating until setActive clears it.
 */
package jp.co.calvotor.puyotsu.hud;

import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.resource.Listener;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class PreviewPanel extends SpriteGroup {

	private static final int[] layerIds = new int[]{3};

	private boolean initialized = false;
	private final ResourceCache animator;
	public final SlotBank sheet;
	private final PrimaryByteTable headerLayer;
	private final SecondaryByteTable bodyLayer;
	private final ObjectTable footerLayer;
	private SpriteSheet[] pieces;

	public PreviewPanel(BufferSource source, Listener listener) {
		super(1, layerIds);
		// The 16 cache slots match the 2 + 12 + 2 bank entries that setup copies into.
		animator = new ResourceCache(listener, 16, 5);
		sheet = new SlotBank(2, 12, 2);
		headerLayer = sheet.newPrimaryTable();
		bodyLayer = sheet.newSecondaryTable();
		footerLayer = sheet.newObjectTable();
		source.setBuffer(3, sheet);

		pieces = new SpriteSheet[5];
		for (int i = 0; i < 5; i++) pieces[i] = new SpriteSheet();
	}

	/**
	 * Reads the bounds of the piece's current frame from its bank and shifts them by (160, 112).
	 * The piece needs a source, which begin sets for pieces 0-4.
	 */
	public Sprite getButtonRect(int idx) {
		byte[] arr = pieces[idx].getSource().getSecondary(pieces[idx].getFrameIndex());
		Sprite sprite = new Sprite();
		SpriteSheet.getFrameBoundsOrEmpty(sprite, arr, 0);
		sprite.x += 160;
		sprite.y += 112;
		return sprite;
	}

	public void reinit() {
		if (animator.hasCommands()) setup();
	}

	public void reload(StreamLoader loader) {
		if (animator.hasCommands()) loader.enqueue(animator);
	}

	/**
	 * Clears initialized, so the next setup copies the cache into the tables again.
	 */
	public void setActive(boolean immediate) {
		footerLayer.clearAll();
		bodyLayer.clearAll();
		headerLayer.clearAll();
		animator.clear(immediate);
		initialized = false;
	}

	/**
	 * Copies cache slots 0-1 into the header, 2-13 into the body and 14-15 into the footer. This
	 * runs once until the next setActive.
	 */
	public void setup() {
		if (!initialized) {
			headerLayer.copyFrom(0, animator, 0, 2);
			bodyLayer.copyFrom(0, animator, 2, 12);
			footerLayer.copyFrom(0, animator, 14, 2);
			initialized = true;
		}
	}

	public void load(StreamLoader loader) {
		if (!initialized) {
			setActive(false);
			// The queued script pushes the same 2, 12 and 2 sizes that the bank was built with.
			CommandQueue cmd = animator.getCommands(true);
			cmd.push(4096, 11002);
			cmd.push(12288, 2);
			cmd.push(12288, 12);
			cmd.push(12545, 2);
			cmd.push(8192, 0);
			loader.enqueue(animator);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.setDepth(0);
		entities[0].draw(canvas);
	}

	/**
	 * When on, pieces 3 and 4 show frames 1 and 3; when off, they show frames 0 and 4.
	 */
	public void setCursor(boolean on) {
		if (on) {
			pieces[3].setFrame(1);
			pieces[4].setFrame(3);
		} else {
			pieces[3].setFrame(0);
			pieces[4].setFrame(4);
		}
	}

	public void begin() {
		EntityList layer = entities[0];
		layer.reset();
		SpriteSheet ss2 = pieces[2];
		ss2.setSource(sheet);
		ss2.reset();
		ss2.setFrame(6);
		ss2.setLayer(2);
		ss2.setActive(false);
		// Piece 2 is inactive and is shown only when the global sequence kind is non-zero.
		ss2.setVisible(Globals.sequence.getKind() != 0);
		layer.add(ss2);
		SpriteSheet ss3 = pieces[3];
		ss3.setSource(sheet);
		ss3.reset();
		ss3.setLayer(3);
		layer.add(ss3);
		SpriteSheet ss4 = pieces[4];
		ss4.setSource(sheet);
		ss4.reset();
		ss4.setLayer(4);
		layer.add(ss4);
		setCursor(false);
		layer.setActive(true);
		// Pieces 0 and 1 are not added to the entity list, so draw never paints them, but
		// getButtonRect can still read their frame bounds.
		SpriteSheet s0 = pieces[0];
		s0.setSource(sheet);
		s0.reset();
		s0.setFrame(2);
		SpriteSheet s1 = pieces[1];
		s1.setSource(sheet);
		s1.reset();
		s1.setFrame(5);
	}
}
