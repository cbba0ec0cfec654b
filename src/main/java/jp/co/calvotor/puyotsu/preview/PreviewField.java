/*
 * Builds the preview window from three entity lists of sizes 1, 3 and 8, filled by PreviewSprite,
 * PreviewFrames and PreviewSelector. All three take their frames from a slot bank registered as
 * buffer 17. bind queues a load while the field is not prepared. Once the cache holds commands,
 * reinit calls start, which copies 1, 24 and 1 entries into the bank's tables and sets prepared.
 * setEnabled clears the tables and the cache and drops prepared, so the next bind loads again.
 * setMode rebuilds all three lists, and each update sets the frame palettes from the key state
 * before the group itself updates.
 */
package jp.co.calvotor.puyotsu.preview;

import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.resource.Listener;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * Preview window built from three entity lists: a single sprite, the frames and the cursor.
 */
public final class PreviewField extends SpriteGroup {
	private final ResourceCache sprites;
	final SlotBank background;
	private final PrimaryByteTable scores;
	private final SecondaryByteTable effects;
	private final ObjectTable labels;
	private boolean prepared = false;
	public final PreviewSprite previewSprite;
	public final PreviewFrames frames;
	public final PreviewSelector cursor;
	
	private static final int[] layerSizes = { 1, 3, 8 };
	
	public PreviewField(BufferSource buffers, Listener resources) {
		super(layerSizes.length, layerSizes);
		// 26 is the total of the 1 + 24 + 1 entries that start copies.
		this.sprites = new ResourceCache(resources, 26, 5);
		this.background = new SlotBank(1, 24, 1);
		this.scores = background.newPrimaryTable();
		this.effects = background.newSecondaryTable();
		this.labels = background.newObjectTable();
		buffers.setBuffer(17, background);
		
		// The children are built after background is assigned because their constructors read it.
		previewSprite = new PreviewSprite(this);
		frames = new PreviewFrames(this);
		cursor = new PreviewSelector(this);
	}
	
	/**
	 * Package-private so that each child can reset and refill its own list by index.
	 */
	final EntityList getPage(int index) {
	    return entities[index];
	}

	public final void reinit() {
		if (sprites.hasCommands()) {
			start();
		}
	}
	
	public final void reload(StreamLoader loader) {
		if(sprites.hasCommands()) {
			loader.enqueue(sprites);
		}
	}
	
	public final void setEnabled(boolean flush) {
		labels.clearAll();
		effects.clearAll();
		scores.clearAll();
		sprites.clear(flush);
		// Clearing prepared lets the next bind queue a fresh load.
		prepared = false;
	}

	public final void setLayoutMode(boolean isCharA, int color) {
	    // Reads element 0 of bank entry 11 or 9 as a centred rectangle and stores it in the shared
	    // cache under the given color.
	    int frame = isCharA ? 11 : 9;
	    Sprite area = new Sprite();
	    SpriteSheet.getFrameBoundsCentered(area, background.getSecondary(frame), 0);
	    Globals.sharedCache.setArea(color, area);
	}

	public final void setMode(boolean poppedFrames, boolean poppedCursor) {
	    // poppedFrames reaches the sprite and the frames, while poppedCursor reaches the frames
	    // and the cursor.
	    previewSprite.update(this, poppedFrames);
	    frames.update(this, poppedFrames, poppedCursor);
	    cursor.update(this, poppedCursor);
	}

    public final void start() {
        if (!prepared) {
        	scores.copyFrom(0, sprites, 0, 1);
            effects.copyFrom(0, sprites, 1, 24);
        	labels.copyFrom(0, sprites, 25, 1);
        	prepared = true;
        }
    }

    public final void setKey(int color) {
    	cursor.setValue(color);
    }

    public final void setDone(boolean enable) {
    	previewSprite.setMode(enable);
    }

    public final void bind(StreamLoader loader) {
        // Queues the load only while not prepared. After start has run, this does nothing until
        // setEnabled.
        if (!prepared) {
        	
        	// Empties the tables and the cache first, so the load starts from nothing.
        	setEnabled(false);
        	
        	CommandQueue commands = sprites.getCommands(true);
        	// The counts 1, 24 and 1 pushed here equal the ranges start copies.
        	commands.push(4096, 21000);
        	commands.push(12288, 1);
        	commands.push(12288, 24);
        	commands.push(12545, 1);
        	commands.push(8192, 0);
        	loader.enqueue(sprites);
        }
	}

	@Override
	public final void draw(Canvas buffer) {
	    buffer.setDepth(0);
	    // setClip before and end after bracket the drawing of all three lists.
	    buffer.setClip();
	    super.draw(buffer);
	    buffer.end();
	}

    public final void clear() {
        cursor.reset();
    }

    public final void hidePages() {
        // Hides the frames and cursor lists and leaves list 0 as it is.
        entities[1].setActive(false);
        entities[2].setActive(false);
    }

    @Override
	public final void update() {
    	// Palettes are chosen from the current key state before the group update runs.
    	frames.setFlags(Globals.inputState.getKeyState());
    	super.update();
	}
}
