/*
 * Per-key boolean form of key state, indexed by Android key code up to KeyEvent.getMaxKeyCode().
 * keyDown sets pressed and pendingPress, and update derives held, justPressed and repeated for
 * every key each tick. One repeat counter is shared by all keys, so a change in any key restarts
 * the delay for all of them.
 */
package jp.co.calvotor.puyotsu.base_d.android;

import android.view.KeyEvent;

public final class KeyState {
    /**
     * A key code at or above this count makes keyDown throw ArrayIndexOutOfBoundsException.
     */
    private final int keyCount = KeyEvent.getMaxKeyCode();
    private boolean[] pressed = new boolean[this.keyCount];
    private boolean[] pendingPress = new boolean[this.keyCount];

    private boolean[] held = new boolean[this.keyCount];
    private boolean[] justPressed = new boolean[this.keyCount];
    private boolean[] prevHeld = new boolean[this.keyCount];
    private boolean[] repeated = new boolean[this.keyCount];
    private int repeatDelay;
    private int repeatInterval;
    private int repeatCounter;

    public KeyState() {
        setRepeat(8, 2);
    }

    private synchronized boolean consumePress(int keyCode) {
        // pressed stays set until clearAll. pendingPress makes a keyDown visible to at least one
        // update and is cleared here.
        boolean ret = this.pressed[keyCode] || this.pendingPress[keyCode];
        this.pendingPress[keyCode] = false;
        return ret;
    }

    public final synchronized void clearAll() {
        for (int i = 0; i < this.keyCount; i++) {
            this.pressed[i] = false;
            this.pendingPress[i] = false;
        }
    }

    public final synchronized void keyDown(int keyCode) {
        this.pressed[keyCode] = true;
        this.pendingPress[keyCode] = true;
    }

    public final void setRepeat(int delay, int interval) {
        this.repeatDelay = delay;
        this.repeatInterval = interval;
    }

    public final void update() {
        boolean changed = false;
        for (int i = 0; i < this.keyCount; i++) {
            this.prevHeld[i] = this.held[i];
            this.held[i] = consumePress(i);
            this.justPressed[i] = this.held[i] && !this.prevHeld[i];
            this.repeated[i] = false;
            if (this.held[i] != this.prevHeld[i]) {
                changed = true;
            }
        }
        // A change in any key repeats every held key and restarts the shared delay.
        if (changed) {
            for (int i2 = 0; i2 < this.keyCount; i2++) {
                this.repeated[i2] = this.held[i2];
            }
            this.repeatCounter = this.repeatDelay;
            return;
        }
        this.repeatCounter--;
        // With the defaults (8, 2), repeats fire 8 updates after the last change and then every 2
        // updates.
        if (this.repeatCounter == 0) {
            for (int i3 = 0; i3 < this.keyCount; i3++) {
                this.repeated[i3] = this.held[i3];
            }
            this.repeatCounter = this.repeatInterval;
        }
    }
}
