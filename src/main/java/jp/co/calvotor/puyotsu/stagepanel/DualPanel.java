/*
 * Owns a two-list sprite panel whose graphics arrive through a resource cache. load queues five
 * commands on the cache and hands it to the stream loader. onLoadFinished then calls render, which
 * copies the cached blocks into the slot bank's three tables once, and release clears the tables
 * and the cache so the next load starts over. prepare fills the background list from SpriteHolder
 * and the second list from DigitSequence, and setPage and setCursor forward to that sequence. draw
 * paints the two lists at depths -200 and 0.
 */
package jp.co.calvotor.puyotsu.stagepanel;

import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.resource.Listener;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class DualPanel extends SpriteGroup {
    private final ResourceCache gauge;
    private final PrimaryByteTable layerA;
    private final SecondaryByteTable layerB;
    private final ObjectTable layerC;
    private boolean started;
    final SlotBank layout;
    private SpriteHolder holder;
    private DigitSequence digitSeq;
    /**
     * Each size equals the number of entries later added to that list: one background sheet, then
     * six sheets plus three groups from DigitSequence.
     */
    private static final int[] SIZES = {
        1, 
        9, 
    };

    public DualPanel(final BufferSource source, final Listener owner) {
        super(2, DualPanel.SIZES);

        // The 15 equals 2 + 11 + 2, the block counts that render copies out of this cache.
        this.gauge = new ResourceCache(owner, 15, 5);
        this.layout = new SlotBank(2, 11, 2);
        source.setBuffer(13, this.layout);
        this.layerA = this.layout.newPrimaryTable();
        this.layerB = this.layout.newSecondaryTable();
        this.layerC = this.layout.newObjectTable();
        for (int i = 0; i < 2; i++) {
            this.entities[i].setActive(false);
        }
        this.started = false;
        this.holder = new SpriteHolder(this.layout);
        // Created after layout, because DigitSequence reads owner.layout in its constructor.
        this.digitSeq = new DigitSequence(this);
    }

    /**
     * Copies the cached command blocks into the slot bank tables, once
     * until the panel is reset.
     */
    public void render() {
        if (!this.started) {
            this.layerA.copyFrom(0, this.gauge, 0, 2);
            this.layerB.copyFrom(0, this.gauge, 2, 11);
            this.layerC.copyFrom(0, this.gauge, 13, 2);
            this.started = true;
        }
    }

    public void setPage(final int value) {
        this.digitSeq.setDigit(value);
    }

    public void setCursor(final int kind, final int digit) {
        this.digitSeq.setDigitAt(kind, digit);
    }

    public void load(final StreamLoader target) {
        if (!this.started) {
            // Clears anything left from an earlier load before the cache's commands are refilled.
            this.release(false);

            final CommandQueue queue = this.gauge.getCommands(true);
            queue.push(4096, 14100);
            queue.push(12288, 2);
            queue.push(12288, 11);
            queue.push(12545, 2);
            queue.push(8192, 0);

            target.enqueue(this.gauge);
        }
    }

    public void release(final boolean destroy) {
        this.layerA.clearAll();
        this.layerB.clearAll();
        this.layerC.clearAll();
        this.gauge.clear(destroy);
        this.started = false;
    }

    /**
     * Only indexes 0 to 4 give an area, taken from that frame of the last secondary table and
     * moved by (160, 112); any other index returns null.
     */
    public Sprite getTouchArea(final int index) {
        final int mapped = switch (index) {
            case 0 -> 0;
            case 1 -> 1;
            case 2 -> 2;
            case 3 -> 3;
            case 4 -> 4;
            default -> -1;
        };
        Sprite result = null;
        if (mapped != -1) {
            result = new Sprite();
            SpriteSheet.getFrameBoundsOrEmpty(result, this.layout.getSecondary(10), mapped);
            result.x += 160;
            result.y += 112;
        }
        return result;
    }

    /**
     * Renders only when the cache holds commands, so a call before any load does nothing.
     */
    public void onLoadFinished() {
        if (this.gauge.hasCommands()) {
            this.render();
        }
    }

    public void reload(final StreamLoader target) {
        if (this.gauge.hasCommands()) {
            target.enqueue(this.gauge);
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        canvas.setDepth(-200);
        this.entities[0].draw(canvas);
        canvas.setDepth(0);
        this.entities[1].draw(canvas);
    }

    public void prepare() {
        this.holder.drawTo(this.entities[0]);
        this.digitSeq.attach(this);
    }
}
