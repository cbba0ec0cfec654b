/*
 * Manages the next-piece panel's graphics. show builds a command batch for a type in the worker
 * cache and queues it on a stream. Once the cache holds commands, commitPending copies its 265
 * entries into the three tables of the layout bank and promotes the pending type and extra to
 * shown. refreshDrawers then rebuilds slot 0 from the shown extra and slot 1 from the shown type
 * through the two updaters. draw(Canvas) paints those two slots. Each type and extra field holds
 * -1 while nothing is shown or pending.
 */
package jp.co.calvotor.puyotsu.nextpanel;

import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.resource.Listener;
import jp.co.calvotor.puyotsu.util.math.Random;

public final class NextPanel extends SpriteGroup {
    /**
     * Amounts for the five groups numbered 310 to 314 in show. They total 37, the size of the
     * middle table.
     */
    private static final int[] pieceCounts = { 10, 10, 10, 6, 1 };
    private static final int[] layerIndices = { 1, 4 };

    private final ResourceCache worker;
    final SlotBank layout;

    private final PrimaryByteTable topPart;
    private final SecondaryByteTable middlePart;
    private final ObjectTable bottomPart;

    private NextPieceUpdater pieceUpdater;
    private NextCountUpdater countUpdater;

    private int shownType;
    private int pendingType;
    private int shownExtra;
    private int pendingExtra;

    public NextPanel( BufferSource source, Listener listener ) {
        super( layerIndices.length, layerIndices );
        // 265 is 110 + 37 + 118, the three table sizes given to the layout bank. commitPending
        // copies the cache back in that order.
        worker = new ResourceCache( listener, 265, 26 );
        layout = new SlotBank( 110, 37, 118 );
        this.topPart = this.layout.newPrimaryTable();
        this.middlePart = this.layout.newSecondaryTable();
        this.bottomPart = this.layout.newObjectTable();
        source.setBuffer( 28, this.layout );

        // Both updaters read layout in their constructors, so layout must be assigned before them.
        this.pieceUpdater = new NextPieceUpdater( this );
        this.countUpdater = new NextCountUpdater( this );

        // -1 means no type, so the first show of any other type always queues a batch.
        this.shownType = -1;
        this.pendingType = -1;
        this.shownExtra = -1;
        this.pendingExtra = -1;
    }

    final EntityList getSlot( int i ) {
        return this.entities[i];
    }

    public final void commitPending() {
        // Only a pending show is committed. Cache ranges 0-110, 110-147 and 147-265 fill the top,
        // middle and bottom tables.
        if ( this.pendingType != -1 ) {
            this.topPart.copyFrom( 0, this.worker, 0, 110 );
            this.middlePart.copyFrom( 0, this.worker, 110, 37 );
            this.bottomPart.copyFrom( 0, this.worker, 147, 118 );
            this.shownType = this.pendingType;
            this.pendingType = -1;
            this.shownExtra = this.pendingExtra;
            this.pendingExtra = -1;
        }
    }

    /**
     * Re-queues the worker on the stream for as long as it still reports commands.
     */
    public final void draw( StreamLoader stream ) {
        if ( this.worker.hasCommands() ) {
            stream.enqueue( this.worker );
        }
    }

    public final void show( StreamLoader stream, int type ) {
        // Repeating the shown type does nothing. shownType changes only in commitPending, so a
        // second show of the same type before the commit queues a new batch.
        if ( this.shownType != type ) {
            this.clearShown( false );
            CommandQueue q = this.worker.getCommands( true );
            q.push( 4096, 300 );
            q.push( 12288, 110 );
            q.push( 8192, 0 );
            for ( int i = 0; i < 5; i++ ) {
                q.push( 4096, i + 310 );
                q.push( 12288, pieceCounts[i] );
                q.push( 8192, 0 );
            }
            q.push( 4096, 320 );
            int extra;
            // Types 18, 19, 28, 35 and 36 map to extras 4 to 8, and any other type takes
            // Random.nextInt(4). An extra of 0 pushes no amount.
            switch ( type ) {
            case 18:
                extra = 4;
                break;
            case 19:
                extra = 5;
                break;
            case 28:
                extra = 6;
                break;
            case 35:
                extra = 7;
                break;
            case 36:
                extra = 8;
                break;
            default:
                extra = Random.nextInt( 4 );
                break;
            }
            if ( extra > 0 ) {
                q.push( 24576, extra );
            }
            q.push( 12545, 1 );
            // For type 18 with extra 4, this is 9 - 5 + 51 = 55 and the second value is 3 * 18 =
            // 54, so the 24576/12545 amounts are 4, 1, 55, 3, 54, 1, totalling 118, the bottom
            // table size. Type 36 gives 8, 1, 105, 3, 1 with the zero skipped, still 118.
            int v = 9 - ( extra + 1 ) + ( 3 * ( type - 1 ) );
            if ( v > 0 ) {
                q.push( 24576, v );
            }
            q.push( 12545, 3 );
            v = 3 * ( 36 - type );
            if ( v > 0 ) {
                q.push( 24576, v );
            }
            q.push( 12545, 1 );
            q.push( 8192, 0 );
            stream.enqueue( this.worker );
            // The type and extra stay pending until commitPending promotes them, which refresh
            // triggers once the cache reports commands.
            this.pendingType = type;
            this.pendingExtra = extra;
        }
    }

    /**
     * Does nothing when no type is shown. With immediate set, the shown type moves back to pending
     * so the next commitPending brings it back; otherwise it is dropped.
     */
    public final void clearShown( boolean immediate ) {
        if ( this.shownType != -1 ) {
            this.bottomPart.clearAll();
            this.middlePart.clearAll();
            this.topPart.clearAll();
            this.worker.clear( immediate );
            if ( immediate ) {
                this.pendingType = this.shownType;
            }
            this.shownType = -1;
            this.shownExtra = -1;
        }
    }

    /**
     * Commits only once the cache reports commands; before that the call does nothing.
     */
    public final void refresh() {
        if ( this.worker.hasCommands() ) {
            this.commitPending();
        }
    }

    @Override
    public final void draw( Canvas c ) {
        // Slot 0, the piece sprite, is drawn at depth -200, and slot 1, the count cells, at depth
        // 0.
        c.setDepth( -200 );
        this.entities[0].draw( c );
        c.setDepth( 0 );
        this.entities[1].draw( c );
    }

    final int getShownType() {
        return this.shownType;
    }

    public final int getShownExtra() {
        return this.shownExtra;
    }

    /**
     * Call this after a commit, because both updaters read shownType and shownExtra, which stay -1
     * until then.
     */
    public final void refreshDrawers() {
        this.pieceUpdater.update( this );
        this.countUpdater.update( this );
    }

    public final boolean isAnimating() {
        return this.countUpdater.isBusy();
    }
}
