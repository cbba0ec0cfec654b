/*
 * Loads the ten-key panel graphics and draws them as two entity lists, key sprites first at depth
 * -200 and cursor sprites after them at depth 0. prepareOverlay() queues the panel's command list
 * on a stream loader. Once the loader is idle, load() copies 58 entries from the cache into the
 * slot bank's three tables (3 + 40 + 15), and attach() lays out the sprites. reset() clears the
 * tables and the cache and marks the scene unloaded, so the next prepareOverlay() or
 * ensureLoaded() starts over.
 */
package jp.co.calvotor.puyotsu.puyotsu_tenkey.scene;

import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.resource.Listener;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class TenkeyScene extends SpriteGroup {

    /**
     * Entry counts for the two entity lists: 5 for list 0 (one key sheet and four groups) and 3
     * for list 1 (the three cursor sheets).
     */
    private static final int[] sizes = { 5, 3 };

    final SlotBank keyLayer;
    private final PrimaryByteTable lowerBar;
    private final SecondaryByteTable upperBar;
    private final ObjectTable lowerLayer;
    private final ResourceCache tenkeyPanel;
    private boolean loaded = false;
    private TenkeyKeySprites keySprites;
    private TenkeyCursorSprites cursorSprites;

    public TenkeyScene(BufferSource resourceFactory, Listener resourceSet) {
        super(2, sizes);
        // The cache size 58 equals the three table lengths given to the slot bank below added up,
        // matching the ranges load() copies: 0 to 3, 3 to 43 and 43 to 58.
        this.tenkeyPanel = new ResourceCache(resourceSet, 58, 9);
        this.keyLayer = new SlotBank(3, 40, 15);
        resourceFactory.setBuffer(27, keyLayer);
        this.lowerBar = keyLayer.newPrimaryTable();
        this.upperBar = keyLayer.newSecondaryTable();
        this.lowerLayer = keyLayer.newObjectTable();

        for (int i = 0; i < 2; i++) {
            entities[i].setActive(false);
        }

        loaded = false;

        // Both helpers read keyLayer in their constructors, so they must be built after it is
        // assigned or their sprites would get a null source.
        keySprites = new TenkeyKeySprites(this);
        cursorSprites = new TenkeyCursorSprites(this);
    }

    /**
     * Returns a screen-space rectangle for menu item 0 or 1, taken from frame 0 of secondary slot
     * 7 or 10 and shifted by (160, 112). Any other index returns null.
     */
    public final Sprite createSprite(int index) {
        Sprite sprite = null;

        int sprPosId = -1;
        switch (index) {
            case 0:
                sprPosId = 7;
                break;
            case 1:
                sprPosId = 10;
                break;
            default:
                break;
        }
        if (sprPosId != -1) {
            sprite = new Sprite();
            SpriteSheet.getFrameBoundsOrEmpty(sprite, keyLayer.getSecondary(sprPosId), 0);
            // move the frame into screen coordinates
            sprite.x += 160;
            sprite.y += 112;
        }

        return sprite;
    }

    public final void load() {
        // The loaded flag makes repeated calls copy only once, until reset() clears the flag.
        if (loaded) {
        } else {
            lowerBar.copyFrom(0, tenkeyPanel, 0, 3);
            upperBar.copyFrom(0, tenkeyPanel, 3, 40);
            lowerLayer.copyFrom(0, tenkeyPanel, 43, 15);
            loaded = true;
        }
    }

    public final void prepareOverlay(StreamLoader que) {
        // A loaded panel is not queued again. Otherwise the tables and cache are cleared before
        // the command list is rebuilt and handed to the loader.
        if (loaded) {
        } else {
            reset(false);
            CommandQueue queue = tenkeyPanel.getCommands(true);
            queue.push(4096, 14300);
            queue.push(12288, 3);
            queue.push(12288, 40);
            queue.push(12545, 2);
            queue.push(24576, 10);
            queue.push(12545, 1);
            queue.push(24576, 1);
            queue.push(12545, 1);
            queue.push(8192, 0);
            que.enqueue(tenkeyPanel);
        }
    }

    public final void reset(boolean full) {
        lowerBar.clearAll();
        upperBar.clearAll();
        lowerLayer.clearAll();
        tenkeyPanel.clear(full);
        loaded = false;
    }

    public final void ensureLoaded() {
        if (tenkeyPanel.hasCommands()) {
            load();
        }
    }

    public final void setCursorIndex(int selected) {
        cursorSprites.setState(selected);
    }

    public final void drawIfReady(StreamLoader queue) {
        if (tenkeyPanel.hasCommands()) {
            queue.enqueue(tenkeyPanel);
        }
    }

    public final void drawSprites(Canvas canvas) {
        canvas.setDepth(-200);
        entities[0].draw(canvas);
        canvas.setDepth(0);
        entities[1].draw(canvas);
    }

    public final void attach() {
        keySprites.layout(this);
        cursorSprites.layout(this);
    }
}
