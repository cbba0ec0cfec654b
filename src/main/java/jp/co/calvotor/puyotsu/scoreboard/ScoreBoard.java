/*
 * Owns the scoreboard sprite group, which has five entity lists sized 1, 2, 13, 1 and 5. Its one
 * slot bank is split into tables of 3, 50 and 3 entries, fed from a 56-entry resource cache.
 * Loading runs submitBuffer and then refresh, which copies the cache into the tables once, guarded
 * by built. Five helpers bind their sprites to partsGroup, and in startAnimation each rewrites one
 * list: label 0, icon 1, digits 2, timer 3, badge 4. setState then pushes a ranking row into the
 * digits, and draw renders the lists by depth.
 */
package jp.co.calvotor.puyotsu.scoreboard;

import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.resource.Listener;

public final class ScoreBoard extends SpriteGroup {
    private final ResourceCache buffer;
    final SlotBank partsGroup;
    private final PrimaryByteTable firstPart;
    private final SecondaryByteTable secondPart;
    private final ObjectTable thirdPart;
    private boolean built;
    private StaticLabel labelStep;
    private RandomIcon iconStep;
    private TimerSprite timerStep;
    private ScoreDigits digitsStep;
    private BadgeSprite badgeStep;
    private final static int[] layerSizes = {
        1, 2, 13, 1, 5
    };

    public ScoreBoard(BufferSource viewer, Listener resourceLoader) {
        super(5, layerSizes);

        //! buffer
        buffer = new ResourceCache(resourceLoader,
                               3 + 50 + 3, 5);

        //! parts group
        partsGroup = new SlotBank(3, 50, 3);
        // Registered under id 19; the table lengths 3, 50 and 3 add up to the cache's 56 entries.
        viewer.setBuffer(19, partsGroup);
        firstPart = partsGroup.newPrimaryTable();
        secondPart = partsGroup.newSecondaryTable();
        thirdPart = partsGroup.newObjectTable();

        //! entities
        for (int i = 0; i < 5; i++) {
            entities[i].setActive(false);
        }

        built = false;

        // The helpers must be built after partsGroup is assigned, since each of their constructors
        // reads owner.partsGroup.
        labelStep = new StaticLabel(this);
        iconStep = new RandomIcon(this);
        timerStep = new TimerSprite(this);
        digitsStep = new ScoreDigits(this);
        badgeStep = new BadgeSprite(this);
    }

    public final void fillBuffer() {
        if (!built) {
            int offset = 0;
            int bodyLength;
            bodyLength = 3;
            // Offsets advance 0, 3, 53, so the third table reads the last 3 of the 56 entries.
            firstPart.copyFrom(0, buffer, offset, bodyLength);
            offset += bodyLength;
            bodyLength = 50;
            secondPart.copyFrom(0, buffer, offset, bodyLength);
            offset += bodyLength;
            bodyLength = 3;
            thirdPart.copyFrom(0, buffer, offset, bodyLength);
            built = true;
        }
    }

    //! Shows the ranking row selected by seq.
    public final void setState(int seq) {
        // Values outside 0..2 change nothing; seq is also passed on so that ScoreDigits can pick
        // the frame for the row.
        switch (seq) {
        case 0:
            digitsStep.setScore(Globals.rankingRows[0], seq);
            break;
        case 1:
            digitsStep.setScore(Globals.rankingRows[1], seq);
            break;
        case 2:
            digitsStep.setScore(Globals.rankingRows[2], seq);
            break;
        }
    }

    public final void submitBuffer(StreamLoader loader) {
        if (!built) {
            resetBuffers(false);
            CommandQueue cb = buffer.getCommands(true);
            int drawMode = 0x3ee4;
            cb.push(4096, drawMode);
            // These lengths must stay in step with the ones fillBuffer uses.
            cb.push(12288, 3);
            cb.push(12288, 50);
            cb.push(12545, 3);
            cb.push(8192, 0);
            loader.enqueue(buffer);
        }
    }

    public final void resetBuffers(boolean obj) {
        firstPart.clearAll();
        secondPart.clearAll();
        thirdPart.clearAll();
        buffer.clear(obj);
        built = false;
    }

    public final void refresh() {
        if (buffer.hasCommands()) {
            fillBuffer();
        }
    }

    public final void appendIfReady(StreamLoader loader) {
        if (buffer.hasCommands()) {
            loader.enqueue(buffer);
        }
    }

    @Override
    public final void draw(Canvas gr) {
        //! label, random icon
        gr.setDepth(-200);
        // Lists are drawn in index order, so label and icon share depth -200, digits and timer
        // share -100, and the badge gets 0.
        int i = 0;
        entities[i++].draw(gr);
        entities[i++].draw(gr);

        //! digits, timer
        gr.setDepth(-100);
        entities[i++].draw(gr);
        entities[i++].draw(gr);

        //! badge
        gr.setDepth(0);
        entities[i++].draw(gr);
    }

    public final void startAnimation() {
        labelStep.apply(this);
        iconStep.apply(this);
        // digitsStep.apply sets its third sheet back to frame 5, so the frame choice from any
        // setState call made before startAnimation is lost.
        digitsStep.apply(this);
        timerStep.apply(this);
        badgeStep.apply(this);
    }
}
