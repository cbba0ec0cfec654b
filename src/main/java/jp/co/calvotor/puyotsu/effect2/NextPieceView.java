/*
 * Draws the next pair of a StateBuffer: bodies 0 and 1 take their kinds from entries 0 and 1 and
 * are nested in faces 0 and 1, which render draws at the view's offset. setLayout has to come
 * first, because setOffset, getLocation and the frame switches all read the stored buffer. The
 * frame-switch methods move each body between idle, active and drop frames. isReady turns finished
 * drop animations back into active or idle frames. initSprites only wires up the bank and the
 * layers; visibility comes from setLayout.
 */
package jp.co.calvotor.puyotsu.effect2;

import jp.co.calvotor.puyotsu.board.StateBuffer;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.sprite.SpriteGroup;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * Shows the next pair from entries 0 and 1 of a StateBuffer. Body frames are base + kind -
 * 1, with base 379 idle, 385 active and 391 for the drop. Slot 2 and the sub sprites are only ever
 * reset to hidden here.
 */
public final class NextPieceView
    extends SpriteSheet
{
    /**
     * Buffer from the last setLayout; entries 0 and 1 give the two kinds, and entry 0 gives the
     * position.
     */
    private StateBuffer layout;
    /**
     * Body per slot; a shown body is drawn through the face of the same index.
     */
    private SpriteSheet[] bodies;
    private SpriteGroup[] faces;
    private SpriteSheet[] subBodies;
    private SpriteGroup[] subFaces;
    /**
     * Returned by getLocation and overwritten on each call, so a caller that keeps the value must
     * copy it.
     */
    private Sprite location = new Sprite();

    public NextPieceView() {
        this.bodies = new SpriteSheet[3];
        this.faces = new SpriteGroup[3];
        for (int i = 0; i < 3; i++) {
            this.bodies[i] = new SpriteSheet();
            this.faces[i] = new SpriteGroup(1);
        }
        this.subBodies = new SpriteSheet[2];
        this.subFaces = new SpriteGroup[2];
        for (int j = 0; j < 2; j++) {
            this.subBodies[j] = new SpriteSheet();
            this.subFaces[j] = new SpriteGroup(1);
        }
    }

    /**
     * Resets one slot. The face is always left stopped, the body runs only when active is true,
     * and slots 0 and 1 also reset their sub pair. The body is nested in its face only when the
     * slot is shown.
     */
    private void resetSlot(int index, boolean visible, boolean active) {
        this.faces[index].reset();
        this.faces[index].setVisible(visible);
        this.faces[index].setActive(false);
        this.bodies[index].reset();
        this.bodies[index].setVisible(visible);
        this.bodies[index].setActive(active);
        if (index < 2) {
            this.subFaces[index].reset();
            this.subFaces[index].setVisible(false);
            this.subFaces[index].setActive(false);
            this.subBodies[index].reset();
            this.subBodies[index].setVisible(false);
            this.subBodies[index].setActive(false);
        }
        if (visible) {
            this.faces[index].add(this.bodies[index]);
        }
    }

    /**
     * Moves every visible face and sub face to entry 0's place relative to a fixed reference, and
     * sets their position to scale >> 8; for example, 768 gives 3.
     */
    public final void setOffset(int scale, boolean mode) {
        // The offset is taken relative to 458752 and scaled by * 16 >> 17, which divides by 8192.
        // For example, pixelX 589824 gives 16. The product must fit in an int, so the difference has
        // to stay within about 2^27.
        int sx = (this.layout.entries[0].pixelX - 458752) * 16 >> 17;
        int offsetY;
        // The two Y references differ by 131072, one cell, so for the same pixelY mode true gives
        // 16 more. For example, pixelY 1245184 yields 16 with true and 0 with false.
        if (mode) {
            int y = this.layout.entries[0].pixelY;
            offsetY = (y - 1114112) * 16 >> 17;
        } else {
            int fy = this.layout.entries[0].pixelY;
            offsetY = (fy - 1245184) * 16 >> 17;
        }
        for (int i = 0; i < 3; i++) {
            if (this.faces[i].isVisible()) {
                this.faces[i].setOffset(sx, offsetY);
                this.faces[i].setPosition(scale >> 8);
            }
            if (i < 2 && this.subFaces[i].isVisible()) {
                this.subFaces[i].setOffset(sx, offsetY);
                this.subFaces[i].setPosition(scale >> 8);
            }
        }
    }

    /**
     * Stores the buffer and rebuilds the slots from it. Slot 2 ends up hidden in both branches,
     * body 0 runs only in single mode, and faces 0 and 1 get frames 565 and 566.
     */
    public final void setLayout(StateBuffer buffer, boolean single) {
        this.layout = buffer;
        // kind 0 means there is no piece, so all three slots are hidden.
        if (this.layout.entries[0].kind == 0) {
            resetSlot(0, false, false);
            resetSlot(1, false, false);
            resetSlot(2, false, false);
        } else {
            int value1 = this.layout.entries[0].kind;
            int value2 = this.layout.entries[1].kind;
            resetSlot(2, false, false);
            // kind is 1-based. For example, index 2 in single mode gives frame 386, and
            // otherwise 380.
            int value1FrameOffset = value1 - 1;
            if (single) {
                resetSlot(0, true, true);
                SpriteSheet body0 = this.bodies[0];
                body0.setFrame(value1FrameOffset + 385);
            } else {
                resetSlot(0, true, false);
                SpriteSheet body0 = this.bodies[0];
                body0.setFrame(value1FrameOffset + 379);
            }
            this.faces[0].setFrame(565);
            resetSlot(1, true, false);
            SpriteSheet body1 = this.bodies[1];
            int value2FrameOffset = value2 - 1;
            body1.setFrame(value2FrameOffset + 379);
            this.faces[1].setFrame(566);
        }
    }

    /**
     * Points the view and every slot at the bank and resets them stopped, with the main slots on
     * layer 32 and the sub pair on layer 36; no frame or visibility is set here.
     */
    public final void initSprites(SlotBank slots) {
        super.setSource(slots);
        for (int i = 0; i < 3; i++) {
            this.bodies[i].setSource(slots);
            this.faces[i].setSource(slots);
            this.bodies[i].reset();
            this.bodies[i].setActive(false);
            this.bodies[i].setLayer(32);
            this.faces[i].reset();
            this.faces[i].setActive(false);
            this.faces[i].setLayer(32);
        }
        for (int j = 0; j < 2; j++) {
            this.subBodies[j].setSource(slots);
            this.subFaces[j].setSource(slots);
            this.subBodies[j].reset();
            this.subBodies[j].setActive(false);
            this.subBodies[j].setLayer(36);
            this.subFaces[j].reset();
            this.subFaces[j].setActive(false);
            this.subFaces[j].setLayer(36);
        }
    }

    /**
     * Gives each face the view's origin and draws it at the view's offset plus x and y, in the
     * order face 0, face 2, face 1, then the sub faces. Nothing is drawn while the view is hidden.
     */
    @Override
    public final void render(Canvas canvas, int x, int y) {
        int drawX = getOffsetX() + x;
        int drawY = getOffsetY() + y;
        int originX = getOriginX();
        int originY = getOriginY();
        if (isVisible()) {
            this.faces[0].setOrigin(originX, originY);
            this.faces[2].setOrigin(originX, originY);
            this.faces[1].setOrigin(originX, originY);
            this.subFaces[0].setOrigin(originX, originY);
            this.subFaces[1].setOrigin(originX, originY);
            this.faces[0].render(canvas, drawX, drawY);
            this.faces[2].render(canvas, drawX, drawY);
            this.faces[1].render(canvas, drawX, drawY);
            this.subFaces[0].render(canvas, drawX, drawY);
            this.subFaces[1].render(canvas, drawX, drawY);
        }
    }

    /**
     * Puts the slot's body on its drop frame (kind - 1 + 391) at the given position and holds it
     * there. For example, kind 2 and target 3 give frame 392 held at position 3.
     */
    public final void setDropTarget(int slot, int target) {
        int color1 = this.layout.entries[slot].kind - 1;
        this.bodies[slot].setFrameAndPosition(color1 + 391, target);
        this.bodies[slot].setActive(false);
    }

    /**
     * true makes body 0 the running one. When body 0 is not already on an active frame (385 to
     * 389), it switches to its active frame and body 1 to its idle frame; in both cases body 0
     * then runs and body 1 stops. false puts both bodies on idle frames, stopped.
     */
    public final void setGroupFlag(boolean flag) {
        int threshold = this.bodies[0].getFrameIndex();
        int color1 = this.layout.entries[0].kind - 1;
        int color2 = this.layout.entries[1].kind - 1;
        if (flag) {
            if (threshold < 385 || 389 < threshold) {
                SpriteSheet body0 = this.bodies[0];
                body0.setFrame(color1 + 385);
                SpriteSheet body1 = this.bodies[1];
                body1.setFrame(color2 + 379);
            }
            this.bodies[0].setActive(true);
            this.bodies[1].setActive(false);
        } else {
            SpriteSheet body0 = this.bodies[0];
            body0.setFrame(color1 + 379);
            SpriteSheet body1 = this.bodies[1];
            body1.setFrame(color2 + 379);
            this.bodies[0].setActive(false);
            this.bodies[1].setActive(false);
        }
    }

    /**
     * Switches the slot's body to its drop frame and lets it run; isReady notices when it wraps.
     */
    public final void clampPosition(int slot) {
        int color = this.layout.entries[slot].kind - 1;
        this.bodies[slot].setFrame(color + 391);
        this.bodies[slot].setActive(true);
    }

    /**
     * Returns the slot's body to its idle frame, stopped.
     */
    public final void deactivateSlot(int slot) {
        int color = this.layout.entries[slot].kind - 1;
        this.bodies[slot].setFrame(color + 379);
        this.bodies[slot].setActive(false);
    }

    /**
     * Advances faces 0, 2 and 1 and the sub faces, but only while the view is active.
     */
    @Override
    public final void update() {
        if (isActive()) {
            this.faces[0].update();
            this.faces[2].update();
            this.faces[1].update();
            this.subFaces[0].update();
            this.subFaces[1].update();
        }
    }

    /**
     * Returns the pixel position of entry 0 (one cell, 1 << 17, is 16 pixels).
     */
    public final Sprite getLocation() {
        // >> 13 turns the fixed-point value into pixels; for example, 589824 gives 72.
        this.location.x = this.layout.entries[0].pixelX >> 13;
        this.location.y = this.layout.entries[0].pixelY >> 13;
        return this.location;
    }

    /**
     * Returns the stored buffer without changing anything.
     */
    public final StateBuffer resetState() {
        return this.layout;
    }

    /**
     * Reports whether no drop animation in slots 0 and 1 is still running, and settles each one
     * that has wrapped: slot 0 moves to its active frame and runs, and slot 1 moves to idle and
     * stops. For example, slot 0 of kind 3 on frame 393 that has wrapped moves to 387. Slots that
     * are not on a drop frame (391 to 395) do not hold it back.
     */
    public final boolean isReady() {
        boolean ready = true;
        for (int slot = 0; slot < 2; slot++) {
            int frame = this.bodies[slot].getFrameIndex();
            int color = this.layout.entries[slot].kind - 1;
            if (frame >= 391 && 395 >= frame) {
                if (this.bodies[slot].isWrapped()) {
                    if (slot == 0) {
                        SpriteSheet body = this.bodies[slot];
                        body.setFrame(color + 385);
                        this.bodies[slot].setActive(true);
                    } else {
                        SpriteSheet body = this.bodies[slot];
                        body.setFrame(color + 379);
                        this.bodies[slot].setActive(false);
                    }
                } else {
                    ready = false;
                }
            }
        }
        return ready;
    }

}
