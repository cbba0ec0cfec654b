/*
 * Drives a one-sprite group that holds a NextPieceView, and runs two independent blink timers
 * against that view. attach hands the view a state buffer, drawOn binds the bank and puts the view
 * in the group, setSprite picks and places a frame, play starts it and consumeFinished stops it
 * once it has wrapped. Each update steps the group only while this sheet is active, but always
 * advances both timers. Each timer alternates a random wait with a seven-frame ramp of values sent
 * to the view.
 */
package jp.co.calvotor.puyotsu.effect2;

import jp.co.calvotor.puyotsu.util.math.Random;
import jp.co.calvotor.puyotsu.board.StateBuffer;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.sprite.SpriteGroup;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class BlinkEffect extends SpriteSheet {
    private int slot;
    private SpriteGroup sprite;
    private NextPieceView glow;
    /**
     * Per-timer countdown; while it is zero the timer is idle, until resetTimers gives it a wait.
     */
    private int[] levels;
    /**
     * True while a timer is in its ramp, false while it is waiting.
     */
    private boolean[] toggles;

    public BlinkEffect(int n) {
        slot = n;
        sprite = new SpriteGroup(1);
        glow = new NextPieceView();
        levels = new int[2];
        toggles = new boolean[2];
    }

    /**
     * Copies only the two timers; the slot, sprite group and view of dst are left as they are.
     */
    public static void copyState(BlinkEffect src, BlinkEffect dst) {
        int i = 0;
        while (i < 2) {
            dst.levels[i] = src.levels[i];
            dst.toggles[i] = src.toggles[i];
            i++;
        }
    }

    public final void setSprite(int n, boolean loop) {
        int base = slot * 3 + 343 + n;
        sprite.setFrame(base);
        sprite.setActive(false);
        sprite.setPosition(0);
        // Horizontal cell of the view: an x of 48 or more gives 3 or higher, which shifts the
        // sprite 7 to the left.
        int idx = glow.getLocation().x >> 4;
        if (idx >= 3) {
            sprite.setOffsetX(-7);
        } else {
            sprite.setOffsetX(0);
        }
        sprite.setDefaultOffsetY();
        // With loop set, the sprite starts on its last frame instead of its first.
        if (loop) {
            sprite.setPosition(sprite.getFrameCount() - 1);
        }
    }

    public final void attach(StateBuffer buf, boolean reset) {
        glow.setLayout(buf, reset);
        if (reset) {
            glow.setGroupFlag(false);
        }
    }

    public final void drawOn(SlotBank bank) {
        super.setSource(bank);
        sprite.setSource(bank);
        glow.initSprites(bank);
        sprite.reset();
        sprite.add(glow);
    }

    @Override
    public final void render(Canvas canvas, int x, int y) {
        if (isVisible()) {
            sprite.render(canvas, x, y);
        }
    }

    @Override
    public final void update() {
        if (isActive()) {
            sprite.update();
        }

        int i = 0;
        while (i < 2) {
            if (levels[i] > 0) {
                levels[i] = levels[i] - 1;
                if (levels[i] == 0) {
                    // Worked cycle: a wait ending sets level 7 and target 0, and the next six
                    // frames send targets 1 to 6 as the level falls to 1. At 0 the slot is
                    // deactivated and a new wait of 32 plus a random draw begins.
                    if (toggles[i]) {
                        levels[i] = Random.nextInt(32) + 32;
                        glow.deactivateSlot(i);
                        toggles[i] = false;
                    } else {
                        levels[i] = 7;
                        glow.setDropTarget(i, 0);
                        toggles[i] = true;
                    }
                } else if (toggles[i]) {
                    glow.setDropTarget(i, 7 - levels[i]);
                }
            }
            i++;
        }
    }

    public final void play() {
        sprite.setActive(true);
    }

    /**
     * Returns true and stops the group whenever it has wrapped; otherwise the group keeps running
     * and the result is false.
     */
    public final boolean consumeFinished() {
        boolean fired = false;
        if (sprite.isWrapped()) {
            sprite.setActive(false);
            fired = true;
        }
        return fired;
    }

    public final void resetTimers() {
        int i = 0;
        while (i < 2) {
            toggles[i] = false;
            levels[i] = Random.nextInt(32) + 32;
            i++;
        }
    }
}
