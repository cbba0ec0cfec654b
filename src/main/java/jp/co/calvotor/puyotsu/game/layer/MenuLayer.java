/*
 * Runs a menu sprite layer with its own bank, registered as buffer 16, filled from one resource
 * cache and drawn as one list of four sheets. bind queues a load only while the layer is not
 * prepared, and reload queues the cache again while it still has commands. reinit calls prepare,
 * which copies the cache into the primary, secondary and object tables once. setEnabled empties
 * the tables and the cache so that a later bind loads again. start fills the list with the base,
 * cursor, next and rank sheets, and setVisible steps settings option 6 and moves the rank sheet to
 * match.
 */
package jp.co.calvotor.puyotsu.game.layer;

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
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.resource.Listener;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class MenuLayer extends SpriteGroup {
    private final SlotBank bank;
    private final PrimaryByteTable primaryTable;
    private final SecondaryByteTable secondaryTable;
    private final ObjectTable objectTable;
    private SpriteSheet baseSprite;
    private SpriteSheet cursorSprite;
    private SpriteSheet nextSprite;
    private SpriteSheet rankSprite;
    /**
     * Capacity 32 equals 2 + 28 + 2, the entries prepare copies.
     */
    private final ResourceCache cache;
    /**
     * prepare sets this flag and setEnabled clears it. bind and prepare both check it.
     */
    private boolean prepared = false;
    /**
     * One list of size 4, one slot for each sheet start adds.
     */
    private static final int[] GROUP_SIZES = {4};

    public MenuLayer(BufferSource renderList, Listener resourceLoader) {
        super(1, GROUP_SIZES);
        this.cache = new ResourceCache(resourceLoader, 32, 5);
        // The sizes 2, 28 and 2 must match both the copy ranges in prepare and the counts queued
        // in bind.
        this.bank = new SlotBank(2, 28, 2);
        this.primaryTable = this.bank.newPrimaryTable();
        this.secondaryTable = this.bank.newSecondaryTable();
        this.objectTable = this.bank.newObjectTable();
        renderList.setBuffer(16, this.bank);
        this.baseSprite = new SpriteSheet();
        this.cursorSprite = new SpriteSheet();
        this.nextSprite = new SpriteSheet();
        this.rankSprite = new SpriteSheet();
    }

    /**
     * Returns true only when the rank sheet actually moved. For example, at position 3 an index of
     * 4 moves it and returns true, while an index of 3 returns false and leaves the sheet alone.
     */
    private boolean setIndexIfChanged(int index) {
        boolean indexChanged;
        if (index == this.rankSprite.getPosition()) {
            indexChanged = false;
        } else {
            this.rankSprite.setPosition(index);
            indexChanged = true;
        }
        return indexChanged;
    }

    /**
     * prepare guards itself with the prepared flag, so calling it on every reinit with pending
     * commands copies only once.
     */
    public final void reinit() {
        if (this.cache.hasCommands()) {
            prepare();
        }
    }

    public final void reload(StreamLoader renderThread) {
        if (this.cache.hasCommands()) {
            renderThread.enqueue(this.cache);
        }
    }

    /**
     * Resetting prepared lets the next bind queue a fresh load.
     */
    public final void setEnabled(boolean flag) {
        this.objectTable.clearAll();
        this.secondaryTable.clearAll();
        this.primaryTable.clearAll();
        this.cache.clear(flag);
        this.prepared = false;
    }

    public final void prepare() {
        if (!this.prepared) {
            // Cache entries 0 to 1 go to the primary table, entries 2 to 29 to the secondary table
            // and entries 30 to 31 to the object table.
            this.primaryTable.copyFrom(0, this.cache, 0, 2);
            this.secondaryTable.copyFrom(0, this.cache, 2, 28);
            this.objectTable.copyFrom(0, this.cache, 30, 2);
            this.prepared = true;
        }
    }

    /**
     * setEnabled(false) runs first, emptying the tables and the cache before the new commands are
     * pushed.
     */
    public final void bind(StreamLoader renderThread) {
        if (!this.prepared) {
            setEnabled(false);
            CommandQueue queue = this.cache.getCommands(true);
            queue.push(4096, 20100);
            queue.push(12288, 2);
            queue.push(12288, 28);
            queue.push(12545, 2);
            queue.push(8192, 0);
            renderThread.enqueue(this.cache);
        }
    }

    @Override
    public final void draw(Canvas renderer) {
        renderer.setDepth(0);
        super.draw(renderer);
    }

    /**
     * true gives frame 19 on layer 32 and false gives frame 18 on layer 16. Frame and layer change
     * only when the frame differs, so repeated calls with the same flag leave the sheet as it is.
     */
    public final void setCursorMode(boolean flag) {
        int frame = flag ? 19 : 18;
        if (frame != this.cursorSprite.getFrameIndex()) {
            this.cursorSprite.setFrame(frame);
            this.cursorSprite.setLayer(flag ? 32 : 16);
        }
    }

    /**
     * Each sheet is pointed at the bank and reset before it is configured and added. The rank
     * sheet's position comes from settings option 6.
     */
    public final void start() {
        EntityList group = super.entities[0];
        group.reset();
        SpriteSheet base = this.baseSprite;
        base.setSource(this.bank);
        base.reset();
        base.setFrameAndPosition(26, 0);
        base.setVisible(false);
        base.setActive(true);
        base.setLayer(8);
        group.add(base);
        SpriteSheet cursor = this.cursorSprite;
        cursor.setSource(this.bank);
        cursor.reset();
        setCursorMode(true);
        group.add(cursor);
        SpriteSheet next = this.nextSprite;
        next.setSource(this.bank);
        next.reset();
        setNextMode(false);
        group.add(next);
        SpriteSheet rank = this.rankSprite;
        rank.setSource(this.bank);
        rank.reset();
        rank.setFrame(24);
        rank.setVisible(false);
        setIndexIfChanged(Globals.settings.getOption(6));
        rank.setLayer(32);
        group.add(rank);
        group.setActive(true);
    }

    /**
     * true gives frame 22 on layer 32 and false gives frame 21 on layer 16. Only a changed frame
     * is written.
     */
    public final void setNextMode(boolean flag) {
        int frame = flag ? 22 : 21;
        if (frame != this.nextSprite.getFrameIndex()) {
            this.nextSprite.setFrame(frame);
            this.nextSprite.setLayer(flag ? 32 : 16);
        }
    }

    public final SlotBank getLayer() {
        return this.bank;
    }

    /**
     * true raises option 6 and false lowers it. The sound plays only when the new option value
     * moves the rank sheet, so a step that leaves the value unchanged stays silent.
     */
    public final void setVisible(boolean flag) {
        if (flag) {
            Globals.settings.increaseOption(6);
        } else {
            Globals.settings.decreaseOption(6);
        }
        if (setIndexIfChanged(Globals.settings.getOption(6))) {
            Globals.audio.playSe(1);
        }
    }
}
