/*
 * Builds and steps the result display on entity list 19. showResult rebuilds the list,
 * advanceState moves the main sprite and badge to follow-up frames, and isPending reports whether
 * the relevant animation has wrapped. The main sprite's frame records the branch taken: 356 or 361
 * after showResult, and 358 or 362 after advanceState. The constructor binds every sprite to the
 * display and calls renderer.hideReady.
 */
package jp.co.calvotor.puyotsu.battle.hud;

import jp.co.calvotor.puyotsu.effect2.SlideSprite;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

// Result sprites on entity list 19: a main banner, an optional badge (frames 363-368)
// and, when not fixed, a slide sprite carrying a positioned sprite sheet.
public final class ResultOverlay {
    private SpriteSheet mainSprite;
    private SpriteSheet chainBadge;
    /**
     * Nested inside effectSprite rather than added to the list directly, and made inactive when
     * placed.
     */
    private SpriteSheet lockSprite;
    private SlideSprite effectSprite;
    private SpriteSheet shadowSprite;

    public ResultOverlay(Renderer renderer) {
        this.mainSprite = new SpriteSheet();
        this.chainBadge = new SpriteSheet();
        this.lockSprite = new SpriteSheet();
        this.effectSprite = new SlideSprite(1);
        this.shadowSprite = new SpriteSheet();
        this.mainSprite.setSource(renderer.display);
        this.chainBadge.setSource(renderer.display);
        this.lockSprite.setSource(renderer.display);
        this.effectSprite.setSource(renderer.display);
        this.shadowSprite.setSource(renderer.display);
        renderer.hideReady();
    }

    public final void hideEffect(Renderer renderer) {
        renderer.getSprite(19).reset();
        this.effectSprite.reset();
    }

    public final void showResult(Renderer renderer, int position, boolean fixed, int chain) {
        EntityList spriteAt = renderer.getSprite(19);
        spriteAt.reset();
        int resultFrame = 356;
        // When not fixed, the lock sprite goes to the given position on frame 360 inside a slide
        // effect on frame 357, and the main frame stays 356. When fixed, no slide effect is added
        // and the main frame is 361.
        if (!fixed) {
            this.lockSprite.reset();
            this.lockSprite.setFrameAndPosition(360, position);
            this.lockSprite.setActive(false);
            this.lockSprite.setLayer(16);
            this.effectSprite.reset();
            this.effectSprite.setFrame(357);
            this.effectSprite.add(this.lockSprite);
            this.effectSprite.setLayer(16);
            spriteAt.add(this.effectSprite);
        } else {
            resultFrame = 361;
        }
        this.mainSprite.setFrame(resultFrame);
        this.mainSprite.setLayer(8);
        spriteAt.add(this.mainSprite);
        // A chain of -1 leaves out the badge. Otherwise chain 0 gives frame 363, chain 4 gives 366
        // and chain 9 gives 368.
        if (chain != -1) {
            this.chainBadge.reset();
            // Badge frame for a value clamped to 1..6.
            this.chainBadge.setFrame((0 < chain ? (6 < chain ? 6 : chain) : 1) - 1 + 363);
            this.chainBadge.setLayer(24);
            spriteAt.add(this.chainBadge);
        }
    }

    public final boolean isPending(Renderer renderer, boolean attacked) {
        boolean oneFinished;
        EntityList spriteAt = renderer.getSprite(19);
        // When attacked and a badge is listed, a badge outside frames 363..368 returns true;
        // otherwise the result is whether the badge has wrapped.
        if (attacked && spriteAt.contains(this.chainBadge)) {
            int frame = this.chainBadge.getFrameIndex();
            oneFinished = (363 > frame || frame > 368) ? true : this.chainBadge.isWrapped();
        } else {
            int frame2 = this.mainSprite.getFrameIndex();
            // Only main frames 356 and 361 when attacked, or 358 and 362 when not, wait on the
            // main sprite's wrap. Any other frame returns true at once.
            if ((!attacked || frame2 != 356) && ((!attacked || frame2 != 361) && ((attacked || frame2 != 358) && (attacked || frame2 != 362)))) {
                oneFinished = true;
            } else {
                oneFinished = this.mainSprite.isWrapped();
            }
        }
        return oneFinished;
    }

    public final void advanceState(Renderer renderer) {
        int i;
        // Frame 361 moves on to 362. Any other frame moves on to 358 and also switches the slide
        // effect to frame 359.
        if (this.mainSprite.getFrameIndex() == 361 ? true : false) {
            i = 362;
        } else {
            this.effectSprite.setFrame(359);
            i = 358;
        }
        this.mainSprite.setFrame(i);
        if (renderer.getSprite(19).contains(this.chainBadge)) {
            // Shifts the badge by 6 into the 369..374 range, so frame 365 becomes 371.
            this.chainBadge.setFrame((this.chainBadge.getFrameIndex() - 363) + 369);
        }
    }
}
