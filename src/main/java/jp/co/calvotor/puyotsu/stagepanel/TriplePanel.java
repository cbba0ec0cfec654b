/*
 * Follows the same load and render cycle as DualPanel, but with three entity lists and 5 + 45 + 5
 * table blocks, filled from a cache sized 55. setCount rebuilds all three lists from SpriteHolder,
 * CounterSequence and DropSequence, and select moves or hides the counter. decide, animate and
 * isDecided start, step and poll the drop animation. animate has to be called repeatedly after
 * decide for isDecided to turn true. draw paints the lists at depths -200, -100 and 0.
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

public final class TriplePanel extends SpriteGroup {
    private final ResourceCache gauge;
    private final PrimaryByteTable layerA;
    private final SecondaryByteTable layerB;
    private final ObjectTable layerC;
    private boolean started;
    final SlotBank layout;
    private SpriteHolder holder;
    private CounterSequence counterSeq;
    private DropSequence dropSeq;
    /**
     * Entry counts per list: one background sheet, three from CounterSequence and three from
     * DropSequence.
     */
    private static final int[] SIZES = {
        1, 
        3, 
        3, 
    };

    public TriplePanel(final BufferSource source, final Listener owner) {
        super(3, TriplePanel.SIZES);

        this.gauge = new ResourceCache(owner, 55, 5);
        this.layout = new SlotBank(5, 45, 5);
        source.setBuffer(14, this.layout);
        this.layerA = this.layout.newPrimaryTable();
        this.layerB = this.layout.newSecondaryTable();
        this.layerC = this.layout.newObjectTable();
        for (int i = 0; i < 3; i++) {
            this.entities[i].setActive(false);
        }
        this.started = false;
        this.holder = new SpriteHolder(this.layout);
        // Both sequences read owner.layout in their constructors, so layout must already be set.
        this.counterSeq = new CounterSequence(this);
        this.dropSeq = new DropSequence(this);
    }

    /**
     * Copies the cached command blocks into the slot bank tables, once
     * until the panel is reset.
     */
    public void render() {
        if (!this.started) {
            this.layerA.copyFrom(0, this.gauge, 0, 5);
            this.layerB.copyFrom(0, this.gauge, 5, 45);
            this.layerC.copyFrom(0, this.gauge, 50, 5);
            this.started = true;
        }
    }

    public void setCount(final int level) {
        this.holder.drawTo(this.entities[0]);
        // level is 1-based here; level 1 gives the counter index 0.
        this.counterSeq.attach(this, level - 1);
        this.dropSeq.attach(this);
    }

    public void load(final StreamLoader target) {
        if (!this.started) {
            this.setActive(false);

            final CommandQueue queue = this.gauge.getCommands(true);
            queue.push(4096, 14200);
            queue.push(12288, 5);
            queue.push(12288, 45);
            queue.push(12545, 5);
            queue.push(8192, 0);

            target.enqueue(this.gauge);
        }
    }

    /**
     * Clears the three tables and the cache, passing destroy on, and resets started so the next
     * load and render run again; load calls it with false.
     */
    public void setActive(final boolean destroy) {
        this.layerA.clearAll();
        this.layerB.clearAll();
        this.layerC.clearAll();
        this.gauge.clear(destroy);
        this.started = false;
    }

    public void restore() {
        if (this.gauge.hasCommands()) {
            this.render();
        }
    }

    public void select(final int index) {
        // Shifts a 1-based index down by one. select(3) shows position 2, while select(0) and
        // select(-1) both give -1 and hide the counter.
        this.counterSeq.setCount((index != -1) ? index -1 : -1);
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
        canvas.setDepth(-100);
        this.entities[1].draw(canvas);
        canvas.setDepth(0);
        this.entities[2].draw(canvas);
    }

    public Sprite getSprite(final int index) {
        final Sprite result = new Sprite();
        // index is 1-based, so getSprite(1) reads frame 0 of the last secondary table. The bounds
        // are then moved by (160, 112), the same as DualPanel's touch areas.
        SpriteSheet.getFrameBoundsOrEmpty(result, this.layout.getSecondary(44), index - 1);
        result.x += 160;
        result.y += 112;
        return result;
    }

    public void animate() {
        this.dropSeq.advance();
    }

    public void decide(final int frame) {
        // Converts a 1-based choice to the 0-based frame that start expects; the call is ignored
        // while the drop animation is still running.
        this.dropSeq.start(frame - 1);
    }

    public boolean isDecided() {
        return this.dropSeq.isIdle();
    }
}
