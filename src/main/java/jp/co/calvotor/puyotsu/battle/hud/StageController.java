/*
 * Drives a sprite group on entity list 20 through the frame of its single child sprite sheet.
 * initialize puts the group on frame 299, inactive, with the sheet on frame 295. tickDrop nudges
 * the group's index while the sheet plays, and picks the next sheet frame once it has wrapped.
 * layoutNext switches the sheet to frame 296 and adds a counter effect on frame 297. isFinished
 * then waits for that animation to wrap, setting audio track 4 at position 43.
 */
package jp.co.calvotor.puyotsu.battle.hud;

import jp.co.calvotor.puyotsu.effect2.CountdownEffect;
import jp.co.calvotor.puyotsu.util.math.Random;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.sprite.SpriteGroup;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

// Sprite group on entity list 20 whose index follows the animation of an attached sprite sheet.
// Whenever the sheet's animation has finished, the next one is picked at random.
public final class StageController {
    /**
     * Group whose index tickDrop moves; its frame count bounds that index.
     */
    private SpriteGroup pieceSprite;
    /**
     * Child of the group; its frame selects the current animation, and its position drives the
     * index shifts.
     */
    private SpriteSheet bonusSprite;
    private CountdownEffect counterSprite;

    public StageController(Renderer renderer) {
        this.pieceSprite = new SpriteGroup(1);
        this.bonusSprite = new SpriteSheet();
        this.counterSprite = new CountdownEffect();
        this.pieceSprite.setSource(renderer.display);
        this.bonusSprite.setSource(renderer.display);
        this.counterSprite.setSource(renderer.display);
    }

    // Frames 300-301 and 268-294 alternate; other frames are left alone unless a reset is forced.
    private void updateDropSpeed(boolean reset) {
        int frame = this.bonusSprite.getFrameIndex();
        // A forced reset jumps to frame 300 from any frame, including the starting frame 295 that
        // the random switch would leave alone.
        if (reset) {
            this.bonusSprite.setFrame(300);
        } else if (300 <= frame && frame <= 301) {
            this.bonusSprite.setFrame(Random.nextInt(27) + 268);
        } else if (268 <= frame && frame <= 294) {
            this.bonusSprite.setFrame(Random.nextInt(2) + 300);
        }
    }

    public final void initialize(Renderer renderer) {
        EntityList sprite = renderer.getSprite(20);
        sprite.reset();
        this.pieceSprite.reset();
        this.pieceSprite.setFrame(299);
        this.pieceSprite.setActive(false);
        this.bonusSprite.reset();
        this.bonusSprite.setFrame(295);
        this.pieceSprite.add(this.bonusSprite);
        if (!sprite.contains(this.pieceSprite)) {
            sprite.add(this.pieceSprite);
        }
    }

    public final boolean isFinished() {
        boolean finished = true;
        if (this.bonusSprite.getFrameIndex() == 296) {
            // The track is set whenever a call finds position 43, so calls made while the position
            // stays 43 set it again.
            if (this.bonusSprite.getPosition() == 43) {
                Globals.audio.setTrack(4);
            }
            // Any sheet frame other than 296 returns true at once.
            finished = this.bonusSprite.isWrapped();
        }
        return finished;
    }

    public final void resetDropSpeed() {
        this.updateDropSpeed(true);
    }

    public final void layoutNext(Renderer renderer) {
        this.bonusSprite.setFrame(296);
        this.counterSprite.reset();
        this.counterSprite.setFrame(297);
        this.counterSprite.clampPosition(2);
        EntityList spriteAt = renderer.getSprite(20);
        if (!spriteAt.contains(this.counterSprite)) {
            spriteAt.add(this.counterSprite);
        }
    }

    public final void tickDrop() {
        // While the sheet plays, the group's index is adjusted. Once it has wrapped, the next
        // sheet frame is chosen instead and the index is left unchanged for this call.
        if (!this.bonusSprite.isWrapped()) {
            int speed = this.pieceSprite.getIndex();
            int count = this.pieceSprite.getFrameCount();
            int frame = this.bonusSprite.getFrameIndex();
            int index = this.bonusSprite.getPosition();
            int count2 = this.bonusSprite.getFrameCount();
            // Some animations shift the group's index while they play.
            if (0 < index) {
                switch (frame) {
                case 269:
                    // Moves by the change in index * 20 / count2 from the previous position, so
                    // the shifts add up to floor(index * 20 / count2). With count2 40, position 2
                    // gives 1 - 0 = 1 and position 3 gives 1 - 1 = 0.
                    speed -= (index * 20) / count2 - ((index - 1) * 20) / count2;
                    break;
                case 280:
                    // Frames 280 and 278 shift by 4 at positions 12, 25, 38 and so on: upward for
                    // 280, downward for 278.
                    speed += (index % 13 == 12) ? 4 : 0;
                    break;
                case 286:
                    speed += (index * 20) / count2 - ((index - 1) * 20) / count2;
                    break;
                case 278:
                    speed -= (index % 13 == 12) ? 4 : 0;
                    break;
                default:
                    break;
                }
            }
            // Clamps into 0..count-1, so with count 10 a computed 12 becomes 9. With count 0 the
            // result is -1.
            if (speed < 0) {
                speed = 0;
            }
            if (count <= speed) {
                speed = count - 1;
            }
            this.pieceSprite.setIndex(speed);
        } else {
            this.updateDropSpeed(false);
        }
    }
}
