/*
 * Holds five sprite sheets that draw from the renderer's bank and places them in the renderer's
 * shared lists 16 and 17. loadFrames empties both lists and puts a hidden sheet 0 in list 16 and a
 * hidden sheet 1 in list 17. setFrame later chooses sheet 1's frame and shows it, and layoutFrames
 * adds sheets 2 to 4 to list 17 each round.
 */
package jp.co.calvotor.puyotsu.battle.hud;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class StageFrames {
    private SpriteSheet sprites0;
    private SpriteSheet sprites1;
    private SpriteSheet sprites2;
    private SpriteSheet sprites3;
    private SpriteSheet sprites4;

    StageFrames(Renderer renderList) {
        this.sprites0 = new SpriteSheet();
        this.sprites1 = new SpriteSheet();
        this.sprites2 = new SpriteSheet();
        this.sprites3 = new SpriteSheet();
        this.sprites4 = new SpriteSheet();
        this.sprites0.setSource(renderList.display);
        this.sprites1.setSource(renderList.display);
        this.sprites2.setSource(renderList.display);
        this.sprites3.setSource(renderList.display);
        this.sprites4.setSource(renderList.display);
    }

    /**
     * Index 0 selects frame 266 and any other index selects 265, the frame loadFrames set. The
     * sheet is then shown.
     */
    final void setFrame(int index) {
        this.sprites1.setFrame(index == 0 ? 266 : 265);
        this.sprites1.setVisible(true);
    }

    final void loadFrames(Renderer renderList) {
        // Renderer.draw draws list 16 at depth -100 and writeAll draws list 17 at depth 0, so
        // sheet 0 sits behind sheet 1.
        EntityList back = renderList.getSprite(16);
        EntityList front = renderList.getSprite(17);
        back.reset();
        front.reset();
        this.sprites0.reset();
        this.sprites1.reset();
        this.sprites0.setFrame(264);
        this.sprites1.setFrame(265);
        this.sprites0.setVisible(false);
        this.sprites1.setVisible(false);
        this.sprites0.setLayer(4);
        this.sprites1.setLayer(16);
        back.add(this.sprites0);
        front.add(this.sprites1);
    }

    /**
     * Safe to call each round: the contains checks keep sheets 2 to 4 from being added to list 17
     * twice. The offset argument is the frame position of sheet 3 only.
     */
    public final void layoutFrames(Renderer renderList, int yOffset) {
        EntityList list = renderList.getSprite(17);
        SpriteSheet title = this.sprites2;
        title.reset();
        title.setFrame(341);
        title.setVisible(false);
        title.setLayer(8);
        if (!list.contains(title)) {
            list.add(title);
        }
        SpriteSheet base = this.sprites4;
        base.reset();
        base.setFrameAndPosition(342, 0);
        base.setVisible(false);
        base.setLayer(8);
        if (!list.contains(base)) {
            list.add(base);
        }
        SpriteSheet value = this.sprites3;
        value.reset();
        value.setFrameAndPosition(342, yOffset);
        value.setVisible(false);
        value.setLayer(8);
        if (!list.contains(value)) {
            list.add(value);
        }
    }
}
