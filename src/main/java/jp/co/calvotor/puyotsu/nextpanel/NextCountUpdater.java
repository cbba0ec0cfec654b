/*
 * Fills slot 1 of a NextPanel with four sheets laid out as a two-by-two grid, all showing a frame
 * taken from the panel's shown type. It reports busy until the first sheet wraps.
 */
package jp.co.calvotor.puyotsu.nextpanel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class NextCountUpdater {
    private SpriteSheet[] drawers = new SpriteSheet[4];

    public NextCountUpdater( NextPanel panel ) {
        for ( int i = 0; i < 4; i++ ) {
            this.drawers[i] = new SpriteSheet();
            this.drawers[i].setSource( panel.layout );
        }
    }

    /**
     * The frame is shownType minus one, so type 18 gives frame 17. Run this only after a commit
     * has set shownType, because the unset value -1 yields frame -2. The offsets come out as
     * (0,0), (1,0), (0,1) and (1,1) for i = 0 to 3.
     */
    final void update( NextPanel panel ) {
        EntityList entity = panel.getSlot( 1 );
        entity.reset();
        int v = ( panel.getShownType() - 1 ) + 0;
        for ( int i = 0; i < 4; i++ ) {
            this.drawers[i].reset();
            this.drawers[i].setFrame( v );
            // 2x2 grid of cells
            this.drawers[i].setOffset( i % 2, i / 2 );
            entity.add( this.drawers[i] );
        }
    }

    /**
     * Only drawer 0 is checked, since update gives all four drawers the same frame and resets them
     * together.
     */
    public final boolean isBusy() {
        return !this.drawers[0].isWrapped();
    }
}
