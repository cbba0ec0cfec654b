/*
 * Coordinates the result screen. load queues a command batch in the screen cache. Once the cache
 * has commands, clear copies its 45 entries into baseLayer's three tables a single time, until
 * release empties them. setup hands one row (type) and one column (step) to three animators that
 * fill the six entity lists. draw paints list 0 at depth -200, list 1 at -100 and lists 2 to 5 at
 * 0. isIntroPlaying advances the intro, setCursor moves the marker and value frame, and confirm
 * with isConfirming runs the result animation.
 */
package jp.co.calvotor.puyotsu.resultpanel;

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

public final class ResultPanel extends SpriteGroup {
    private static final int[] stepCounts = { 1, 1, 3, 10, 2, 3 };
    private final ResourceCache screen;
    final SlotBank baseLayer;
    private final PrimaryByteTable leftPart;
    private final SecondaryByteTable centerPart;
    private final ObjectTable rightPart;
    private boolean drawn;

    private ResultTextAnimator textAnimator;
    private ResultCounterAnimator counterAnimator;
    private ResultNumberAnimator numberAnimator;

    public ResultPanel( BufferSource source, Listener listener ) {
        super( 6, stepCounts );
        // 45 is 2 + 41 + 2, the table sizes given to baseLayer, which matches the ranges clear
        // copies.
        screen = new ResourceCache( listener, 45, 5 );
        baseLayer = new SlotBank( 2, 41, 2 );
        leftPart = baseLayer.newPrimaryTable();
        centerPart = baseLayer.newSecondaryTable();
        rightPart = baseLayer.newObjectTable();
        source.setBuffer( 12, baseLayer );

        // All six lists start inactive, and in this class only isIntroPlaying turns lists 2, 3 and
        // 5 back on.
        for ( int i = 0; i < 6; i++ ) {
            entities[i].setActive( false );
        }
        drawn = false;

        // The animators read baseLayer in their constructors, so it must be set before them.
        textAnimator = new ResultTextAnimator( this );
        counterAnimator = new ResultCounterAnimator( this );
        numberAnimator = new ResultNumberAnimator( this );
    }

    /**
     * pos selects the entry, and getTouchAreaCount reports the frame count of the same source
     * sheet.
     */
    public final Sprite getTouchArea( int pos ) {
        return counterAnimator.buildPosition( pos );
    }

    /**
     * The drawn flag limits this to one copy until release() clears it.
     */
    public final void clear() {
        if ( !drawn ) {
            // Cache ranges 0-2, 2-43 and 43-45 fill the left, center and right tables.
            leftPart.copyFrom( 0, screen, 0, 2 );
            centerPart.copyFrom( 0, screen, 2, 41 );
            rightPart.copyFrom( 0, screen, 43, 2 );
            drawn = true;
        }
    }

    /**
     * Pushes amounts 2, 41 and 2 to match the three table ranges. drawn is set only in clear(),
     * so calling again before clear re-enqueues.
     */
    public final void load( StreamLoader stream ) {
        if ( !drawn ) {
            // Empties the tables and the cache before the new batch is built.
            release( false );
            CommandQueue q = screen.getCommands( true );
            q.push( 4096, 16000 );
            q.push( 12288, 2 );
            q.push( 12288, 41 );
            q.push( 12545, 2 );
            q.push( 8192, 0 );
            stream.enqueue( screen );
        }
    }

    /**
     * Clearing drawn lets the next clear copy again; immediate is passed straight to the cache.
     */
    public final void release( boolean immediate ) {
        leftPart.clearAll();
        centerPart.clearAll();
        rightPart.clearAll();
        screen.clear( immediate );
        drawn = false;
    }

    /**
     * step is passed on as the counter's posX and pos as its bit mask. When done, the text
     * animation plays and lists 2, 3 and 5 stay inactive until isIntroPlaying finishes it.
     */
    public final void setup( int type, int step, int count1, int count2, int count3, int pos, boolean done ) {
        // The text animator resets lists 0 to 2, the counter resets list 3, and the number
        // animator resets lists 4 and 5.
        textAnimator.start( this, type, step, done );
        counterAnimator.start( this, type, step, pos );
        numberAnimator.show( this, type, step, count1, count2, count3, done );
        if ( done ) {
            entities[2].setActive( false );
            entities[3].setActive( false );
            entities[5].setActive( false );
        }
    }

    /**
     * Copies into the tables only once the cache reports commands.
     */
    public final void onLoadFinished() {
        if ( screen.hasCommands() ) {
            this.clear();
        }
    }

    public final void reload( StreamLoader stream ) {
        if ( screen.hasCommands() ) {
            stream.enqueue( screen );
        }
    }

    @Override
    public final void draw( Canvas c ) {
        c.setDepth( -200 );
        entities[0].draw( c );
        c.setDepth( -100 );
        entities[1].draw( c );
        c.setDepth( 0 );
        entities[2].draw( c );
        entities[3].draw( c );
        entities[4].draw( c );
        entities[5].draw( c );
    }

    /**
     * v indexes the frameRows row stored by the last setup.
     */
    public final void setCursor( int v ) {
        counterAnimator.setValue( v );
        numberAnimator.setFrame( v );
    }

    public final int getTouchAreaCount() {
        return counterAnimator.getPosition();
    }

    /**
     * Zeroes the counter so isConfirming returns true again, and hides text sheet 1.
     */
    public final void confirm( int x ) {
        counterAnimator.showResult( x );
        textAnimator.clearFirst();
    }

    public final boolean isIntroPlaying() {
        // advance returns false once the intro is over, or at once when setup got done false.
        // update then receives true and restores the number sheets; while the intro plays, update
        // steps their offsets instead.
        boolean result = textAnimator.advance();
        numberAnimator.update( !result );
        // Lists 2, 3 and 5 are set active on every call for which the intro reports false.
        if ( !result ) {
            entities[2].setActive( true );
            entities[3].setActive( true );
            entities[5].setActive( true );
        }
        return result;
    }

    /**
     * Returns true for 16 calls after confirm resets the counter, then false.
     */
    public final boolean isConfirming() {
        return counterAnimator.tick();
    }
}
