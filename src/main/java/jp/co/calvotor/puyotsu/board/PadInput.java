/*
 * Builds one player's button bitmask for each frame. readInput fills it from key codes and touch
 * areas when settings option 0 is 1, and from two mask sets in Globals.inputState otherwise. It
 * then adds at most one extra move and one extra rotation taken from the signed delays.
 * updateDelays counts those delays toward zero and sets them to ±4 when a key is pressed. The game
 * reads bits with hasButton and can drop bits with clearSoftDrop.
 */
package jp.co.calvotor.puyotsu.board;

import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Reads the player's input into a button bitmask (1/2 horizontal move, 8 drop, 0x10/0x20 rotate)
 * and keeps short repeat delays for moving and rotating.
 */
public final class PadInput {
    // Key masks for left, right, drop and the two rotations.
    private static final int[] pressMasks = {0x2010, 0x4040, 0x8100, 0x1004, 0x10020};
    /**
     * Second mask set, in the same index order as the first. readInput uses it only when the first
     * set left no bits, and updateDelays only when the first set armed no delay.
     */
    private static final int[] holdMasks = {0x2000, 0x4000, 0x8000, 0x1, 0x10000};

    /**
     * The current frame's bitmask; each readInput rebuilds it, so bits added by addButtons last
     * only until then.
     */
    private int buttons;
    /**
     * Seed for the next readInput's buttons; readInput takes it and zeroes it, so a carried value
     * is used once.
     */
    private int prevButtons;
    /**
     * Signed rotate delay: positive stands for the 0x20 rotation and negative for 0x10, with size
     * up to 4.
     */
    private int rotateDelay;
    /**
     * Signed move delay: positive stands for bit 2 and negative for bit 1.
     */
    private int moveDelay;
    /**
     * Latched in mode 1 while the drop is held. Once set, readInput reports drop (8) alone until
     * clearAutoRepeat or a reset clears it.
     */
    private boolean repeatLock;

    private int[] pressMapA;
    private int[] pressMapB;
    private PlayerState game;

    public PadInput(PlayerState game) {
        super();
        this.game = game;
        this.pressMapA = pressMasks;
        this.pressMapB = holdMasks;
    }

    public final void reset() {
        this.buttons = 0;
        this.prevButtons = 0;
        this.rotateDelay = 0;
        this.moveDelay = 0;
        this.repeatLock = false;
    }

    public final void addButtons(int mask) {
        this.buttons |= mask;
    }

    public final void resetState() {
        this.buttons = 0;
        this.prevButtons = 0;
        this.rotateDelay = 0;
        this.moveDelay = 0;
        this.repeatLock = false;
    }

    public final boolean hasButton(int mask) {
        return (this.buttons & mask) != 0;
    }

    /**
     * Removes the drop bit from the current frame only; the next readInput can set it again.
     */
    public final void clearSoftDrop() {
        this.buttons &= ~8;
    }

    public final void resetDelays() {
        this.rotateDelay = 0;
        this.moveDelay = 0;
    }

    /**
     * Releases the drop latch; in mode 1 it also resets the preview key to -1.
     */
    public final void clearAutoRepeat() {
        this.repeatLock = false;
        if (Globals.settings.getOption(0) == 1) {
            Globals.previewField.setKey(-1);
        }
    }

    // Poll input: key codes in mode 1, otherwise the two key mask sets; the repeat delays
    // left from updateDelays() keep a held move or rotation going.
    public final void readInput() {
        int c;
        // The frame starts from the carried bits, not from zero.
        this.buttons = this.prevButtons;
        this.prevButtons = 0;
        if (Globals.settings.getOption(0) == 1) {
            if (Globals.sharedCache.isDropHeld()) {
                this.repeatLock = true;
            }
            if (this.repeatLock) {
                // Plain assignment, not OR: a latched drop replaces every other bit, including
                // carried ones.
                this.buttons = 8;
                Globals.previewField.setKey(-1);
                Globals.previewField.clear();
            } else {
                c = Globals.sharedCache.getKeyCode();
                switch (c) {
                    case 8: {
                        this.buttons |= 1;
                        break;
                    }
                    case 16: {
                        this.buttons |= 2;
                        break;
                    }
                    case 64: {
                        this.buttons |= 8;
                    }
                }
                // Touch rotation is read only when no key code is reported (-1), and touch area 0
                // wins over area 1.
                if (c == -1) {
                    if (Globals.sharedCache.isTouched(0)) {
                        this.buttons |= 0x10;
                    } else if (Globals.sharedCache.isTouched(1)) {
                        this.buttons |= 0x20;
                    }
                }
                Globals.previewField.setKey(c);
            }
        } else {
            if (Globals.inputState.isRepeated(this.pressMapA[0])) {
                this.buttons |= 1;
            }
            if (Globals.inputState.isRepeated(this.pressMapA[1])) {
                this.buttons |= 2;
            }
            // Both move keys down clears both move bits, even on a frame where only one of them
            // repeated.
            if (Globals.inputState.isDown(this.pressMapA[0]) && Globals.inputState.isDown(this.pressMapA[1])) {
                this.buttons &= ~3;
            }
            if (Globals.inputState.isDown(this.pressMapA[2])) {
                this.buttons |= 8;
            }
            if (Globals.inputState.isPressed(this.pressMapA[4])) {
                this.buttons |= 0x20;
            }
            if (Globals.inputState.isPressed(this.pressMapA[3])) {
                this.buttons |= 0x10;
            }
            // Pressing both rotations on the same frame cancels rotation.
            if (Globals.inputState.isPressed(this.pressMapA[4]) && Globals.inputState.isPressed(this.pressMapA[3])) {
                this.buttons &= ~0x30;
            }
            c = 0;
            if (Globals.inputState.isTouchRepeated(this.pressMapB[0])) {
                c |= 1;
            }
            if (Globals.inputState.isTouchRepeated(this.pressMapB[1])) {
                c |= 2;
            }
            if ((c & 1) != 0 && (c & 2) != 0) {
                c = 0;
            }
            if (Globals.inputState.isDownAlt(this.pressMapB[2])) {
                c |= 8;
            }
            if (Globals.inputState.isTouched(this.pressMapB[4])) {
                c |= 0x20;
            }
            if (Globals.inputState.isTouched(this.pressMapB[3])) {
                c |= 0x10;
            }
            if ((c & 0x20) != 0 && (c & 0x10) != 0) {
                c &= ~0x30;
            }
            // The second set counts only if the first set and the carried bits left buttons at
            // exactly 0; it never adds to them.
            if (this.buttons == 0) {
                this.buttons = c;
            }
        }
        var cv = this.rotateDelay;
        // When neither bit of the pair is set, the delay's sign picks the direction: positive
        // adds 0x20 or right (2), negative adds 0x10 or left (1).
        if ((this.buttons & 0x30) == 0) {
            if (cv > 0) {
                this.buttons |= 0x20;
            } else if (cv < 0) {
                this.buttons |= 0x10;
            }
        }
        this.rotateDelay = 0;
        // Same sign rule for the move pair. For example, moveDelay -4 with no move bit adds 1.
        // Both delays are then zeroed, so a delay adds at most one step per readInput call.
        var cv2 = this.moveDelay;
        if ((this.buttons & 3) == 0) {
            if (cv2 > 0) {
                this.buttons |= 2;
            } else if (cv2 < 0) {
                this.buttons |= 1;
            }
        }
        this.moveDelay = 0;
    }

    // Counts the repeat delays toward zero and restarts them for keys pressed this frame.
    public final void updateDelays() {
        // Each delay moves one step toward zero per call, from either sign.
        if (this.rotateDelay > 0) {
            --this.rotateDelay;
        } else if (this.rotateDelay < 0) {
            ++this.rotateDelay;
        }
        if (this.moveDelay > 0) {
            --this.moveDelay;
        } else if (this.moveDelay < 0) {
            ++this.moveDelay;
        }
        if (Globals.settings.getOption(0) == 1) {
            switch (Globals.sharedCache.getKeyCode()) {
                case 8: {
                    this.moveDelay = -4;
                    break;
                }
                case 16: {
                    this.moveDelay = 4;
                    break;
                }
                default: {
                    if (Globals.sharedCache.isTouched(0)) {
                        this.rotateDelay = -4;
                        break;
                    }
                    if (!Globals.sharedCache.isTouched(1)) break;
                    this.rotateDelay = 4;
                }
            }
        } else {
            var d2 = false;
            // Later checks overwrite earlier ones: with both rotations pressed the delay ends at
            // -4, and with both moves repeating at -4.
            if (Globals.inputState.isPressed(this.pressMapA[4])) {
                this.rotateDelay = 4;
                d2 = true;
            }
            if (Globals.inputState.isPressed(this.pressMapA[3])) {
                this.rotateDelay = -4;
                d2 = true;
            }
            if (Globals.inputState.isRepeated(this.pressMapA[1])) {
                this.moveDelay = 4;
                d2 = true;
            }
            if (Globals.inputState.isRepeated(this.pressMapA[0])) {
                this.moveDelay = -4;
                d2 = true;
            }
            // The second set arms delays only on frames where the first set armed none.
            if (!d2) {
                if (Globals.inputState.isTouched(this.pressMapB[4])) {
                    this.rotateDelay = 4;
                }
                if (Globals.inputState.isTouched(this.pressMapB[3])) {
                    this.rotateDelay = -4;
                }
                if (Globals.inputState.isTouchRepeated(this.pressMapB[1])) {
                    this.moveDelay = 4;
                }
                if (Globals.inputState.isTouchRepeated(this.pressMapB[0])) {
                    this.moveDelay = -4;
                }
            }
        }
    }
}
