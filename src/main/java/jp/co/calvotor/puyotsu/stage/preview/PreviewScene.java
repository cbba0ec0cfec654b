/*
 * Loads and shows the preview graphic. For each bank i, one here, sizes[i] gives the primary,
 * secondary and object table sizes, the ResourceCache holds their sum, and the SlotBank is
 * registered under spriteId[i]. addTo queues the cache, and loadIfReady or load copies consecutive
 * cache ranges into the three tables, which unload clears. prepare restarts the PreviewLayer,
 * isReady polls it, and draw renders its single list at depth 0.
 */
package jp.co.calvotor.puyotsu.stage.preview;

import jp.co.calvotor.puyotsu.resource.Listener;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;

public final class PreviewScene
	extends SpriteGroup
{
	/**
	 * Each row holds the primary, secondary and object sizes; the one row gives a cache of 1 + 8 +
	 * 8 = 17 slots.
	 */
	static
	final int[][] sizes =
	{
		{ 1, 8, 8 },
	};

	/**
	 * Buffer id under which each bank is registered with the BufferSource.
	 */
	static
	final int[] spriteId =
	{
		6,
	};

	/**
	 * Value pushed with code 4096 as the first command of each bank's queue.
	 */
	static
	final int[] delay =
	{
		5000,
	};

	private static final int[] layerCounts = { 1, };

	private final ResourceCache[ ] canvases =
		new ResourceCache[1];
	private final PrimaryByteTable[ ] sprites =
		new PrimaryByteTable[1];
	private final SecondaryByteTable[ ] spriteSets =
		new SecondaryByteTable[1];
	private final ObjectTable[ ] labelSets =
		new ObjectTable[1];

	/**
	 * Set by load and cleared by unload; while it is true, addTo queues nothing and load copies
	 * nothing.
	 */
	private boolean started;

	/**
	 * Package-visible so PreviewLayer can bind its sprite to displays[0].
	 */
	final SlotBank[ ] displays =
		new SlotBank[1];

	private PreviewLayer layer;


	public PreviewScene(BufferSource source, Listener listener)
	{
		super(1, layerCounts);

		for (int i = 0; i < 1; ++i)
		{
			// ローカルVRAM領域とバンクを割り当てる.
			this.canvases[i] = new ResourceCache(
				listener,
				sizes[i][0] +
				sizes[i][1] +
				sizes[i][2],
				5
			);
			this.displays[i] = new SlotBank(
				sizes[i][0],
				sizes[i][1],
				sizes[i][2]
			);

			// バンクからテーブルを生成する.
			this.sprites[i] = displays[i].newPrimaryTable();
			this.spriteSets[i] = displays[i].newSecondaryTable();
			this.labelSets[i] = displays[i].newObjectTable();

			// ローカルVRAM領域を指定する.
			source.setBuffer(spriteId[i], displays[i]);
		}

		// レイヤーを初期化する.
		for (int i = 0; i < 1; ++i)
		{
			entities[i].setActive(false);
		}

		// 舞台状態を構築する.
		this.started = false;
		// Created last because its constructor reads displays[0].
		this.layer = new PreviewLayer(this);
	}

	public final void load()
	{
		// VRAMを確保する.
		if (!started)
		{
			for (int i = 0; i < 1; ++i)
			{
				// offset walks through the cache: with sizes {1, 8, 8} the tables get slots 0, 1-8
				// and 9-16.
				int offset = 0;

				sprites[i].copyFrom(0, canvases[i], offset, sizes[i][0]);
				offset += sizes[i][0];

				spriteSets[i].copyFrom(0, canvases[i], offset, sizes[i][1]);
				offset += sizes[i][1];

				labelSets[i].copyFrom(0, canvases[i], offset, sizes[i][2]);
			}

			this.started = true;
		}
	}

	public final void addTo(StreamLoader stream)
	{
		if (!started)
		{
			// Clears the tables and caches while keeping memory, so each queue is built from
			// empty.
			unload(false);

			for (int i = 0; i < 1; ++i)
			{
				CommandQueue queue = canvases[i].getCommands(true);

				// Same order as StageScene.addTo: the delay, then the three sizes (the last with
				// code 12545), then 8192 with 0.
				queue.push(4096, delay[i]);
				queue.push(12288, sizes[i][0]);
				queue.push(12288, sizes[i][1]);
				queue.push(12545, sizes[i][2]);
				queue.push(8192, 0);

				stream.enqueue(canvases[i]);
			}
		}
	}

	public final void unload(boolean releaseMemory)
	{
		// VRAMを解放する.
		for (int i = 0; i < 1; ++i)
		{
			sprites[i].clearAll();
			spriteSets[i].clearAll();
			labelSets[i].clearAll();
			canvases[i].clear(releaseMemory);
		}

		// 舞台状態を構築する.
		this.started = false;
	}

	public final void loadIfReady()
	{
		for (int i = 0; i < 1; ++i)
		{
			if (canvases[i].hasCommands())
			{
				// Load covers all banks at once, and the flag makes repeated calls within the
				// loop do nothing.
				load();
			}
		}
	}

	public final void reloadInto(StreamLoader stream)
	{
		for (int i = 0; i < 1; ++i)
		{
			if (canvases[i].hasCommands())
			{
				// Unlike addTo, this ignores started and clears nothing first.
				stream.enqueue(canvases[i]);
			}
		}
	}

	@Override
	public final void draw(Canvas canvas)
	{
		// A single depth is used, because the scene has only the one preview list.
		canvas.setDepth(0);
		entities[PreviewLayer.LAYER_PREVIEW].draw(canvas);
	}

	public final void prepare()
	{
		layer.render(this);
	}

	/**
	 * Not free of side effects: once the animation ends, isFinished switches the sprite's frame.
	 */
	public final boolean isReady()
	{
		return layer.isFinished();
	}
}
