/*
 * Lays out the result panel's text sheets in entity lists 0 to 2 and plays an optional intro on
 * sheet 4. start picks a value from frameTable by row (type) and column (step). When first is set,
 * sheet 4 starts active on an intro frame. advance ends the intro by switching sheet 4 to frame 32
 * at that stored value once its position reaches the last frame.
 */
package jp.co.calvotor.puyotsu.resultpanel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class ResultTextAnimator {
    private boolean playing;
    private int finalValue;

    private SpriteSheet[] sprites;

    /**
     * Rows have 9, 7, 6, 5, 3 and 4 columns, matching frameRows, and row 0 is all zeros;
     * frameTable[5][1] is 7.
     */
    private static final int[][] frameTable = {
            new int[9], { 1, 1, 1, 1, 1, 1, 1 }, { 2, 2, 2, 2, 2, 2 }, { 3, 3, 3, 3, 3 }, { 4, 4, 4 }, { 6, 7, 8, 8 }
    };

    public ResultTextAnimator( ResultPanel panel ) {
        sprites = new SpriteSheet[6];
        for ( int i = 0; i < 6; i++ ) {
            sprites[i] = new SpriteSheet();
            sprites[i].setSource( panel.baseLayer );
        }
    }

    /**
     * The first flag goes to setActive and the second to setVisible.
     */
    private static void setupSprite( SpriteSheet s, int frame, boolean visible, boolean loop, int nextSub, int layer,
            EntityList entity ) {
        s.reset();
        s.setFrame( frame );
        s.setActive( visible );
        s.setVisible( loop );
        s.setPosition( nextSub );
        s.setLayer( layer );
        if ( entity != null ) {
            entity.add( s );
        }
    }

    public final void start( ResultPanel panel, int type, int step, boolean first ) {
        EntityList entity0 = panel.entities[0];
        EntityList entity1 = panel.entities[1];
        EntityList entity2 = panel.entities[2];
        entity0.reset();
        entity1.reset();
        entity2.reset();

        setupSprite( sprites[0], 0, true, true, 0, 0, entity0 );
        // Sheet 1 is hidden in row 5, and clearFirst hides it later in any row.
        setupSprite( sprites[1], 1, false, type != 5, 0, 4, entity2 );
        setupSprite( sprites[2], 8, false, true, 0, 4, entity2 );
        // Row 3 gives position 4 and row 5 gives 6.
        int v = ( type + 1 ) % 10;
        setupSprite( sprites[3], 9, false, true, v, 4, entity2 );
        int x = frameTable[type][step];
        if ( first ) {
            // The intro frame is type + 32, for example 34 for row 2. Without an intro, sheet 4
            // starts inactive on frame 32 at position x.
            setupSprite( sprites[4], type + 33 - 1, true, true, 0, 2, entity1 );
        }
        else {
            setupSprite( sprites[4], 32, false, true, x, 2, entity1 );
        }
        setupSprite( sprites[5], 11, false, false, 0, 0, null );

        // place sprite 3 at the position stored in sprite 5's animation data
        SpriteSheet target = sprites[3];
        SpriteSheet src = sprites[5];
        byte[] buf = src.getSource().getSecondary( src.getFrameIndex() );
        Sprite s = new Sprite();
        SpriteSheet.getFrameBounds( s, buf, 0 );
        target.setOffset( s.x, s.y );

        // playing copies first, so without an intro advance returns false at once.
        playing = first;
        finalValue = x;
    }

    public final boolean advance() {
        if ( !playing ) {
            return false;
        }
        SpriteSheet s = sprites[4];
        // Stops when the position reaches the last index, for example 19 for a frame count of 20,
        // and parks sheet 4 on frame 32 at the stored value.
        if ( s.getPosition() >= s.getFrameCount() - 1 ) {
            playing = false;
            setupSprite( sprites[4], 32, false, true, finalValue, 2, null );
        }
        return playing;
    }

    public final void clearFirst() {
        sprites[1].setVisible( false );
    }
}
