/*
 * Lays out the result panel's level and value sheets in entity list 4 and three number sprites in
 * list 5, taking the value position from frameRows by row and column. show stores that row and
 * column for setFrame and update to reuse. While the intro plays, update steps both sheets through
 * offsets held in the hidden footer sheet's frame data, one entry per call. Once the intro ends,
 * update puts them back in their plain layout with zero offset.
 */
package jp.co.calvotor.puyotsu.resultpanel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.sprite.NumberSprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class ResultNumberAnimator {
    private SpriteSheet levelSprite;
    private SpriteSheet valueSprite;
    private SpriteSheet footerSprite;
    private NumberSprite[] digitSprites;

    private int row;
    private int column;

    /**
     * Row lengths 9, 7, 6, 5, 3 and 4 bound the columns each row accepts; for example
     * frameRows[1][2] is 10.
     */
    private static final int[][] frameRows = {
            { 0, 1, 2, 3, 4, 5, 6, 7, 28 }, { 8, 9, 10, 11, 12, 13, 29 }, { 14, 15, 16, 17, 18, 30 },
            { 19, 20, 21, 22, 31 }, { 23, 24, 32 }, { 25, 26, 27, 28 }
    };

    public ResultNumberAnimator( ResultPanel panel ) {
        levelSprite = new SpriteSheet();
        levelSprite.setSource( panel.baseLayer );
        valueSprite = new SpriteSheet();
        valueSprite.setSource( panel.baseLayer );
        footerSprite = new SpriteSheet();
        footerSprite.setSource( panel.baseLayer );
        digitSprites = new NumberSprite[3];
        for ( int i = 0; i < 3; i++ ) {
            digitSprites[i] = new NumberSprite();
            digitSprites[i].setSource( panel.baseLayer );
        }
    }

    /**
     * Offsets s to entry row of the footer's frame data. The footer is added to no list and serves
     * only as this source.
     */
    private void copyPosition( SpriteSheet s, int row ) {
        SpriteSheet src = footerSprite;
        byte[] buf = src.getSource().getSecondary( src.getFrameIndex() );
        Sprite tmp = new Sprite();
        SpriteSheet.getFrameBounds( tmp, buf, row );
        s.setOffset( tmp.x, tmp.y );
    }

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

    /**
     * col must lie inside the stored row, for example 0 to 2 when row is 4.
     */
    public final void setFrame( int col ) {
        valueSprite.setPosition( frameRows[row][col] );
    }

    public final void show( ResultPanel panel, int row, int col, int v1, int v2, int v3, boolean isFinal ) {
        EntityList entity4 = panel.entities[4];
        EntityList entity5 = panel.entities[5];
        entity4.reset();
        entity5.reset();

        // The final layout fixes level at position 3 and value at 33. Otherwise level is at 0, or
        // 2 in row 5, and value comes from frameRows[row][col].
        if ( isFinal ) {
            setupSprite( levelSprite, 12, true, 3, 4, entity4 );
            setupSprite( valueSprite, 13, true, 33, 4, entity4 );
        }
        else {
            setupSprite( levelSprite, 12, true, row != 5 ? 0 : 2, 4, entity4 );
            setupSprite( valueSprite, 13, true, frameRows[row][col], 4, entity4 );
        }
        setupSprite( footerSprite, 38, false, 0, 0, null );

        // Row 5 shows no digits. st is each value's decimal length: 250 gives 3, and -5 gives 2
        // because the sign counts.
        if ( row != 5 ) {
            int[] values = new int[] { v1, v2, v3 };
            for ( int i = 0; i < 3; i++ ) {
                int st = Integer.toString( values[i] ).length();
                NumberSprite ns = digitSprites[i];
                ns.reset();
                ns.setup( 9, 10, i, st, 8 );
                ns.setActive( false );
                ns.setLayer( 6 );
                ns.clampPosition( values[i] );
                entity5.add( ns );
            }
        }
        // Stored even for the final layout, so setFrame and update index frameRows with these
        // values.
        this.row = row;
        this.column = col;
    }

    /**
     * ResultPanel passes true once the text intro has stopped.
     */
    public final void update( boolean animate ) {
        if ( animate ) {
            setupSprite( levelSprite, 12, true, row != 5 ? 0 : 2, 4, null );
            levelSprite.setOffset( 0, 0 );
            setupSprite( valueSprite, 13, true, frameRows[row][column], 4, null );
            valueSprite.setOffset( 0, 0 );
        }
        else {
            // Uses the footer's position as the entry index and then advances it. Since show sets
            // that position to 0, successive calls walk entries 0, 1, 2 and onward.
            int c = footerSprite.getPosition();
            copyPosition( levelSprite, c );
            copyPosition( valueSprite, c );
            footerSprite.setPosition( c + 1 );
        }
    }
}
