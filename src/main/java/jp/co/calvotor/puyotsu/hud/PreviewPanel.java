package jp.co.calvotor.puyotsu.hud;

import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.sprite.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.resource.Listener;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * Preview panel drawn from a single entity layer. It owns one slot bank with tables of 2, 12 and 2
 * entries, registered as object 3 of the buffer source.
 */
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
		// The cache holds 16 slots, one per table entry (2 + 12 + 2). The copy ranges in prepare
		// depend on this sum.
		animator = new ResourceCache(listener, 16, 5);
		sheet = new SlotBank(2, 12, 2);
		headerLayer = sheet.newPrimaryTable();
		bodyLayer = sheet.newSecondaryTable();
		footerLayer = sheet.newObjectTable();
		source.setObject(3, sheet);

		pieces = new SpriteSheet[5];
		for (int i = 0; i < 5; i++) pieces[i] = new SpriteSheet();
	}

	/**
	 * idx must be 0 to 4. The returned sprite is the current frame of that piece, moved by 160 in
	 * x and 112 in y.
	 */
	public Sprite buildPiece(int idx) {
		byte[] arr = pieces[idx].getAnimationData().getFrameBytes(pieces[idx].getCurrentFrame());
		Sprite sprite = new Sprite();
		SpriteSheet.drawFrameOrNone(sprite, arr, 0);
		sprite.x += 160;
		sprite.y += 112;
		return sprite;
	}

	public void tick() {
		if (animator.hasCommands()) prepare();
	}

	public void draw(StreamLoader loader) {
		if (animator.hasCommands()) loader.enqueue(animator);
	}

	/**
	 * Clears initialized, so the next prepare copies the cache into the tables again.
	 */
	public void reset(boolean immediate) {
		footerLayer.clearAll();
		bodyLayer.clearAll();
		headerLayer.clearAll();
		animator.clear(immediate);
		initialized = false;
	}

	/**
	 * Copies cache slots 0-1 into the header, 2-13 into the body and 14-15 into the footer. This
	 * runs once until the next reset.
	 */
	public void prepare() {
		if (!initialized) {
			headerLayer.copyFrom(0, animator, 0, 2);
			bodyLayer.copyFrom(0, animator, 2, 12);
			footerLayer.copyFrom(0, animator, 14, 2);
			initialized = true;
		}
	}

	/**
	 * Queues the load only while not initialized. The pushed counts 2, 12 and 2 must match the
	 * slot bank sizes.
	 */
	public void drawInitial(StreamLoader loader) {
		if (!initialized) {
			reset(false);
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
	public void saveState(Canvas canvas) {
		canvas.setLayer(0);
		entities[0].draw(canvas);
	}

	public void setIndicators(boolean on) {
		if (on) {
			pieces[3].setAnimation(1);
			pieces[4].setAnimation(3);
		} else {
			pieces[3].setAnimation(0);
			pieces[4].setAnimation(4);
		}
	}

	/**
	 * Only pieces 2 to 4 join the entity layer. Pieces 0 and 1 are bound and animated but never
	 * added. Indicators are forced off after pieces 3 and 4 are reset.
	 */
	public void setupPieces() {
		EntityList layer = entities[0];
		layer.reset();
		SpriteSheet ss2 = pieces[2];
		ss2.setBank(sheet);
		ss2.reset();
		ss2.setAnimation(6);
		ss2.setPriority(2);
		ss2.setLoop(false);
		ss2.setVisible(Globals.unlockTable.get());
		layer.add(ss2);
		SpriteSheet ss3 = pieces[3];
		ss3.setBank(sheet);
		ss3.reset();
		ss3.setPriority(3);
		layer.add(ss3);
		SpriteSheet ss4 = pieces[4];
		ss4.setBank(sheet);
		ss4.reset();
		ss4.setPriority(4);
		layer.add(ss4);
		setIndicators(false);
		layer.setActive(true);
		SpriteSheet s0 = pieces[0];
		s0.setBank(sheet);
		s0.reset();
		s0.setAnimation(2);
		SpriteSheet s1 = pieces[1];
		s1.setBank(sheet);
		s1.reset();
		s1.setAnimation(5);
	}
}
