/*
 * Drives the counter part of the result panel in entity list 3. start lays out a visible marker, a
 * hidden result sheet and, below row 5, eight bit cells. Two further sheets are added to no list
 * and serve only as sources of frame position data. showResult moves the result sheet to an entry
 * from one source and zeroes the counter that tick counts up. buildPosition and getPosition read
 * the other source.
 */
package jp.co.calvotor.puyotsu.resultpanel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class ResultCounterAnimator {
    private int frame;
    private SpriteSheet[] fixedSprites;
    private SpriteSheet[] bitCells;

    public ResultCounterAnimator( ResultPanel panel ) {
        fixedSprites = new SpriteSheet[4];
        for ( int i = 0; i < 4; i++ ) {
            fixedSprites[i] = new SpriteSheet();
            fixedSprites[i].setSource( panel.baseLayer );
        }
        bitCells = new SpriteSheet[8];
        for ( int i = 0; i < 8; i++ ) {
            bitCells[i] = new SpriteSheet();
            bitCells[i].setSource( panel.baseLayer );
        }
    }

    /**
     * Resets a sheet and sets its frame, visibility, position and layer, always leaving it
     * inactive. A null list adds it nowhere.
     */
    private static void setupSprite( SpriteSheet s, int frame, boolean visible, int nextSub, int layer,
            EntityList entity ) {
        s.reset();
        s.setFrame( frame );
        s.setActive( false );
        s.setVisible( visible );
        s.setPosition( nextSub );
        s.setLayer( layer );
        if ( entity != null ) {
            entity.add( s );
        }
    }

    public final void setValue( int v ) {
        fixedSprites[0].setPosition( v );
    }

    public final void start( ResultPanel panel, int base, int posX, int mask ) {
        EntityList entity = panel.entities[3];
        entity.reset();

        // For base 2 this gives a marker at frame 16 on layer 4 and position posX, a result sheet
        // at frame 31 on layer 8, and position sources at frames 4 and 27.
        setupSprite( fixedSprites[0], base + 14, true, posX, 4, entity );
        setupSprite( fixedSprites[1], 31, false, 0, 8, entity );
        setupSprite( fixedSprites[2], base + 2, false, 0, 0, null );
        setupSprite( fixedSprites[3], base + 25, false, 0, 0, null );

        // Row 5 gets no bit cells. For mask 5 (binary 101), cells 0 and 2 are visible and the
        // other six hidden, all at frame base + 20 and position i.
        if ( base < 5 ) {
            // one cell per bit of the mask, shown when the bit is set
            for ( int i = 0; i < 8; i++ ) {
                boolean visible = ((1 << i) & mask) != 0;
                setupSprite( bitCells[i], base + 20, visible, i, 6, entity );
            }
        }
    }

    public final boolean tick() {
        return this.frame++ <= 15;
    }

    public final int getPosition() {
        return fixedSprites[2].getFrameCount();
    }

    /**
     * Shows and activates the result sheet at position 0 and offsets it to entry posX of the base
     * + 25 sheet's frame data. Resetting frame to 0 makes tick return true again.
     */
    public final void showResult( int posX ) {
        SpriteSheet s = fixedSprites[1];
        s.setVisible( true );
        s.setActive( true );
        s.setPosition( 0 );

        SpriteSheet target = fixedSprites[1];
        SpriteSheet src = fixedSprites[3];
        byte[] buf = src.getSource().getSecondary( src.getFrameIndex() );
        Sprite tmp = new Sprite();
        SpriteSheet.getFrameBounds( tmp, buf, posX );
        target.setOffset( tmp.x, tmp.y );

        frame = 0;
    }

    /**
     * Reads entry posX of the base + 2 sheet's frame data and shifts it by (160, 112), so bounds
     * at (10, 20) come back as (170, 132).
     */
    public final Sprite buildPosition( int posX ) {
        SpriteSheet src = fixedSprites[2];
        byte[] buf = src.getSource().getSecondary( src.getFrameIndex() );
        Sprite s = new Sprite();
        SpriteSheet.getFrameBounds( s, buf, posX );
        s.x += 160;
        s.y += 112;
        return s;
    }
}
