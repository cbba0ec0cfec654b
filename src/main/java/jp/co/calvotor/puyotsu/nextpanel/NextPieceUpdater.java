/*
 * Fills slot 0 of a NextPanel with one inactive sheet at frame 36, positioned at the panel's shown
 * extra (for example 4 for type 18). The same sheet is reset and reused on every update.
 */
package jp.co.calvotor.puyotsu.nextpanel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class NextPieceUpdater {
    private SpriteSheet drawer = new SpriteSheet();

    public NextPieceUpdater( NextPanel panel ) {
        this.drawer.setSource( panel.layout );
    }

    final void update( NextPanel panel ) {
        EntityList entity = panel.getSlot( 0 );
        entity.reset();
        int v = panel.getShownExtra();
        this.drawer.reset();
        this.drawer.setFrame( 36 );
        this.drawer.setPosition( v );
        this.drawer.setActive( false );
        entity.add( this.drawer );
    }
}
