/*
 * Owns two sprite buffers, each a ResourceCache feeding a SlotBank's three tables, plus five
 * entity lists and the meter, next and score views drawn from them. Loading runs in order: upload
 * clears everything and queues commands for each cache; then finishLoading or rebuild copies the
 * cache contents into the tables once, guarded by built. invalidate undoes this so that the next
 * upload loads again. relayout rebuilds the sprite lists, setMode chooses which lists are active,
 * and drawAll draws list 0 behind the rest.
 */
package jp.co.calvotor.puyotsu.ui.panel;

import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.resource.Listener;

public final class GamePanel extends SpriteGroup {

	private static final int BUFFER_COUNT = 2;
	private static final int PRIMARY      = 0;
	private static final int SECONDARY    = 1;
	private static final int OBJECT       = 2;
	private static final int MODE_L       = 0;
	private static final int MODE_CUT     = 2;

	/**
	 * Per buffer: primary, secondary and object table sizes, in the order rebuild lays them out in
	 * the cache.
	 */
	static final int[][] SIZES = {
		{ 2, 19, 2 }, { 2, 13, 2 }
	};
	/**
	 * Keys under which each SlotBank is registered with the BufferSource.
	 */
	static final int[] ORDERS = {
		9, 10
	};
	/**
	 * First value queued for each buffer by upload.
	 */
	static final int[] SOUND_IDS = {
		15000, 15001
	};

	/**
	 * コンストラクター。
	 * @param	bufferSource	BufferSource の参照
	 * @param	listener	Listener の参照
	 */
	public GamePanel(BufferSource bufferSource, Listener listener) {

		// Five entity lists, matching every loop over entities 0 to 4 in this class.
		super(5, PARAMS);

		for ( int i = 0; i < BUFFER_COUNT; i++ ) {

			// Cache capacity is the sum of the three table sizes, for example 2 + 19 + 2 = 23 for
			// buffer 0, because rebuild reads those three ranges out of it back to back.
			buffers[i]	= new ResourceCache(listener, SIZES[i][PRIMARY] + SIZES[i][SECONDARY] + SIZES[i][OBJECT], 5);
			panels[i]	= new SlotBank(SIZES[i][PRIMARY], SIZES[i][SECONDARY], SIZES[i][OBJECT]);

			slots[i]	= panels[i].newPrimaryTable();
			markers[i]	= panels[i].newSecondaryTable();
			labels[i]	= panels[i].newObjectTable();

			bufferSource.setBuffer(ORDERS[i], panels[i]);
		}

		for ( int i = 0; i < 5; i++) {

			// Lists stay inactive until setMode turns the needed ones on.
			entities[i].setActive(false);
		}

		built = false;


		// The views are created last because their constructors read panels, which the loop above
		// fills.
		meter	= new MeterView(this);
		next	= new NextView(this);
		score	= new ScoreView(this);
	}

	/**
	 * ネクストのピース座標を返す。
	 * @param	anIndex	インデックス
	 * @param	aFlip	フラグ
	 * @param	aType	種類
	 * @return	座標
	 */
	public final Sprite getPieceOffset(int anIndex, boolean aFlip, int aType) {

		return next.getCoords(anIndex, aFlip, aType);
	}

	/**
	 * 未構築であれば各バッファのテーブルを構築する。
	 */
	public final void rebuild() {

		// Runs at most once per load; built is cleared only by invalidate.
		if ( !built ) {

			for ( int i = 0; i < BUFFER_COUNT; i++ ) {

				// Cache offsets run primary, then secondary, then object; for buffer 0 that reads
				// from 0, 2 and 21.
				slots[i].copyFrom(0, buffers[i], 0, SIZES[i][PRIMARY]);
				markers[i].copyFrom(0, buffers[i], SIZES[i][PRIMARY], SIZES[i][SECONDARY]);
				labels[i].copyFrom(0, buffers[i], SIZES[i][PRIMARY] + SIZES[i][SECONDARY], SIZES[i][OBJECT]);
			}

			built	= true;
		}
	}

	/**
	 * メーターのレベルを設定する。
	 * @param	aValue	値
	 */
	public final void setMeter(int aValue) {

		meter.setLevel(aValue);
	}

	/**
	 * 表示モードを切り替える。
	 * @param	aMode	モード
	 * @param	aValue	値
	 */
	public final void setMode(int aMode, int aValue) {

		// The cut mode shows only list 4, which holds the score sprites, and hides lists 0 to 3.
		if ( aMode == MODE_CUT ) {

			entities[0].setActive(false);
			entities[1].setActive(false);
			entities[2].setActive(false);
			entities[3].setActive(false);
			entities[4].setActive(true);

			setMeterActive(false);
		}
		else {

			// Lists 0 and 3 are always shown; MODE_L shows list 1, and every other mode shows list
			// 2.
			boolean	lighted	= (aMode == MODE_L) ? true : false;

			entities[0].setActive(true);
			entities[1].setActive(lighted);
			entities[2].setActive(!lighted);
			entities[3].setActive(true);
			entities[4].setActive(false);

			meter.setBlink(lighted);

			// A value of -1 keeps the meter's current level.
			if ( aValue != -1 ) {

				meter.setLevel(aValue);
			}

			setMeterActive(false);
		}
	}

	/**
	 * ネクストのパネルの状態を設定する。
	 * @param	aType
	 * @param	aFlag
	 */
	public final void setNext(int aType, boolean aFlag) {

		next.setViewActive(aType, aFlag);
	}

	/**
	 * 未構築であればバッファの読み込みを要求する。
	 * @param	loader	ローダー
	 */
	public final void upload(StreamLoader loader) {

		if ( !built ) {

			// Tables and caches are cleared first so that the queued commands fill empty caches.
			invalidate(false);

			for ( int i = 0; i < BUFFER_COUNT; i++ ) {

				CommandQueue	queue	= buffers[i].getCommands(true);

				queue.push(4096, SOUND_IDS[i]);
				// These values are the same SIZES entries rebuild copies, so both must change
				// together.
				queue.push(12288, SIZES[i][PRIMARY]);
				queue.push(12288, SIZES[i][SECONDARY]);
				queue.push(12545, SIZES[i][OBJECT]);
				queue.push(8192, 0);

				loader.enqueue(buffers[i]);
			}
		}
	}

	/**
	 * テーブルとバッファを破棄する。
	 * @param	aFlag	フラグ
	 */
	public final void invalidate(boolean aFlag) {

		for ( int i = 0; i < BUFFER_COUNT; i++ ) {

			slots[i].clearAll();
			markers[i].clearAll();
			labels[i].clearAll();

			buffers[i].clear(aFlag);
		}

		// Clearing built makes the next upload queue the load again.
		built	= false;
	}

	/**
	 * パネルの配置を初期化する。
	 * @param	aFlagA
	 * @param	aFlagB
	 * @param	aColor
	 */
	public final void relayout(boolean aFlagA, boolean aFlagB, int[] aColor) {

		/* スプライトオブジェクトのリセット。 */
		for ( int i = 0; i < 5; i++ ) {

			// Lists are reset before the views add their sprites to them again.
			entities[i].reset();
		}

		meter.init(this);

		// next.layout finishes by deactivating list 2 until setMode selects it.
		next.layout(this, aFlagA, aFlagB, aColor);
		score.init(this);
	}

	/**
	 * コマンドの残るバッファがあればテーブルを構築する。
	 */
	public final void finishLoading() {

		for ( int i = 0; i < BUFFER_COUNT; i++ ) {

			// rebuild guards itself with built, so a second buffer with commands does not copy
			// twice.
			if ( buffers[i].hasCommands() ) {

				rebuild();
			}
		}
	}


	/**
	 * スコアパネルの表示フレームを設定する。
	 * @param	aFrame	フレーム添字
	 */
	public final void setScoreIndex(int aFrame) {

		score.showFrame(aFrame);
	}

	/**
	 * コマンドの残るバッファをローダーに追加する。
	 * @param	loader	ローダー
	 */
	public final void appendRendered(StreamLoader loader) {

		for ( int i = 0; i < BUFFER_COUNT; i++ ) {

			if ( buffers[i].hasCommands() ) {

				loader.enqueue(buffers[i]);
			}
		}
	}

	/**
	 * 全スプライトを描画する。
	 * @param	aCanvas	キャンバスの参照
	 */
	public final void drawAll(Canvas aCanvas) {

		// List 0 is drawn at depth -200 so the meter frame sprite it holds sits behind everything
		// in lists 1 to 4.
		aCanvas.setDepth(-200);

		entities[0].draw(aCanvas);

		aCanvas.setDepth(0);

		entities[1].draw(aCanvas);
		entities[2].draw(aCanvas);
		entities[3].draw(aCanvas);
		entities[4].draw(aCanvas);
	}

	/**
	 * メーターの点灯状態を設定する。
	 * @param	aFlag	フラグ
	 */
	public final void setMeterActive(boolean aFlag) {

		meter.setLit(aFlag);
	}

	/**
	 * メーターの座標を返す。
	 * @return	座標
	 */
	public final Sprite getMeterPosition() {

		return meter.getPosition();
	}

	/**
	 * ネクストの各パネルを更新する。
	 */
	public final void advanceNext() {

		next.updateAll();
	}

	/**
	 * スコアの表示完了状況を返す。
	 * @return	スコアの表示完了状況
	 */
	public final boolean isScoreDone() {

		return score.isComplete();
	}

	private static final int[] PARAMS = { 1, 16, 16, 2, 2 };

	private final ResourceCache[]	buffers	= new ResourceCache[BUFFER_COUNT];
	/**
	 * Package-visible so the views can use these banks as sprite sources.
	 */
	final SlotBank[]				panels	= new SlotBank[BUFFER_COUNT];
	private final PrimaryByteTable[]		slots	= new PrimaryByteTable[BUFFER_COUNT];
	private final SecondaryByteTable[]	markers	= new SecondaryByteTable[BUFFER_COUNT];
	private final ObjectTable[]	labels	= new ObjectTable[BUFFER_COUNT];
	private boolean   built;
	private MeterView meter;
	private NextView  next;
	private ScoreView score;
}
