/*
 * Owns the stage panel's graphics: a resource cache that is streamed in, a slot bank registered
 * with the BufferSource, and the layer objects that fill its five entity lists. addTo queues the
 * cache while the scene is not ready. loadIfReady or load then copies the cache into the bank's
 * three tables and sets the ready flag, and unload clears the tables and the flag. Each frame,
 * prepare rebuilds the lists and render draws them in three depth groups, while tick advances the
 * label blink.
 */
package jp.co.calvotor.puyotsu.stage.panel;

import jp.co.calvotor.puyotsu.resource.Listener;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.game.Tag;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class StageScene
	extends SpriteGroup
{
	private static final int[] layerIds = { 1, 2, 13, 1, 5 };

	/**
	 * Package-visible so each layer constructor can bind its sprites through owner.display.
	 */
	final SlotBank display;
	private final PrimaryByteTable layerSet;
	private final SecondaryByteTable labelSet;
	private final ObjectTable digitSet;

	private final ResourceCache canvas;

	// 動作状態.
	private boolean ready;

	private BackgroundLayer backgroundLayer;
	private NextPieceLayer nextLayer;
	private LabelLayer labelLayer;
	private ScoreDigitLayer digitLayer;
	private IconLayer iconLayer;
	private CursorLayer cursorLayer;


	public StageScene(BufferSource source, Listener listener)
	{
		super(5, layerIds);

		// ローカルVRAM領域とバンクを割り当てる.
		this.canvas = new ResourceCache(listener, 71, 5);
		this.display = new SlotBank(4, 63, 4);
		source.setBuffer(11, display);

		// バンクからテーブルを生成する.
		this.layerSet = display.newPrimaryTable();
		this.labelSet = display.newSecondaryTable();
		this.digitSet = display.newObjectTable();

		// レイヤーを初期化する.
		for (int i = 0; i < 5; ++i)
		{
			entities[i].setActive(false);
		}

		// 動作状態を初期化する.
		this.ready = false;

		// The layers are built after display is assigned because each of their constructors calls
		// setSource(owner.display).
		this.backgroundLayer = new BackgroundLayer(this);
		this.nextLayer = new NextPieceLayer(this);
		this.labelLayer = new LabelLayer(this);
		this.digitLayer = new ScoreDigitLayer(this);

		Tag tag = Globals.tag;

		this.iconLayer = new IconLayer(this);

		// With no cursor layer, setCursor and the cursor step of prepare do nothing.
		this.cursorLayer = null;
	}

	public final void load()
	{
		// VRAMを確保する.
		if (!ready)
		{
			// Copies cache slots 0-3, 4-66 and 67-70 in turn, matching the bank's sizes of 4, 63
			// and 4.
			layerSet.copyFrom(0, canvas, 0, 4);
			labelSet.copyFrom(0, canvas, 4, 63);
			digitSet.copyFrom(0, canvas, 67, 4);

			// Guards the copy so it runs once, until unload clears the flag.
			this.ready = true;
		}
	}

	/**
	 * ステージ番号でスコアとクリア回数を更新する.
	 * @param stage ステージ番号.
	 */
	public final void setPage(int stage)
	{
		// Stages outside 0-2 are ignored, so no row of Globals.rankingRows past index 2 is read.
		switch (stage)
		{
		case 0:
			digitLayer.setValues(Globals.rankingRows[0], stage);
			break;
		case 1:
			digitLayer.setValues(Globals.rankingRows[1], stage);
			break;
		case 2:
			digitLayer.setValues(Globals.rankingRows[2], stage);
			break;
		}
	}

	public final void addTo(StreamLoader stream)
	{
		if (!ready)
		{
			// Clears the tables and the cache while keeping memory, since releaseMemory is false,
			// so the new queue starts from empty.
			unload(false);

			CommandQueue queue = canvas.getCommands(true);

			// Uses the same pattern as PreviewScene.addTo: first 4096 with the value PreviewScene
			// takes from its delay array, then the three table sizes 4, 63 and 4, and finally 8192
			// with 0.
			queue.push(4096, 14000);
			queue.push(12288, 4);
			queue.push(12288, 63);
			queue.push(12545, 4);
			queue.push(8192, 0);

			// This runs only while the scene is not ready; after load, addTo does nothing until
			// unload.
			stream.enqueue(canvas);
		}
	}

	public final void unload(boolean releaseMemory)
	{
		// VRAMを解放する.
		layerSet.clearAll();
		labelSet.clearAll();
		digitSet.clearAll();
		canvas.clear(releaseMemory);

		// 動作状態を初期化する.
		this.ready = false;
	}

	public final void loadIfReady()
	{
		// Loads only while the cache still holds commands; once ready, load does nothing.
		if (canvas.hasCommands())
		{
			load();
		}
	}

	public final void setCursor(int mode)
	{
		if (cursorLayer != null)
		{
			cursorLayer.setState(mode);
		}
	}

	public final void reloadInto(StreamLoader stream)
	{
		// Unlike addTo, this ignores the ready flag and clears nothing before it enqueues.
		if (canvas.hasCommands())
		{
			stream.enqueue(canvas);
		}
	}

	public final void render(Canvas canvas)
	{
		// Lists 0 and 1 are drawn at depth -200, lists 2 and 3 at -100, and list 4 at 0; inside
		// each group they draw in the order written.
		canvas.setDepth(-200);
		entities[BackgroundLayer.LAYER_FOREGROUND     ].draw(canvas);
		entities[NextPieceLayer.LAYER_NEXT_FOREGROUND ].draw(canvas);
		canvas.setDepth(-100);
		entities[2                                    ].draw(canvas);
		entities[LabelLayer.LAYER_LABEL               ].draw(canvas);
		canvas.setDepth(0);
		entities[4                                    ].draw(canvas);
	}

	public final void prepare()
	{
		// Each update resets its own list before adding sprites, so prepare can run every frame
		// without duplicates.
		backgroundLayer.update(this);
		nextLayer.update(this);
		// This puts the ranking header back on frame 11, so setPage must follow prepare for its
		// stage frame to show.
		digitLayer.update(this);
		labelLayer.update(this);

		if (iconLayer != null)
		{
			iconLayer.update(this);
		}

		if (cursorLayer != null)
		{
			cursorLayer.update(this);
		}
	}

	public final void tick()
	{
		// Depends on prepare having started the label on frame 16, since blink only acts on that
		// frame.
		labelLayer.blink();
	}

	public final Sprite getTouchArea()
	{
		Sprite viewport = new Sprite();
		// Fills viewport with the bounds of frame 0 of secondary slot 6, then shifts it by (160,
		// 112). For example, bounds at (0, 0) end up at (160, 112). A new Sprite is made on each
		// call.
		SpriteSheet.getFrameBoundsOrEmpty(viewport, display.getSecondary(6), 0);
		viewport.x += 160;
		viewport.y += 112;

		return viewport;
	}
}
