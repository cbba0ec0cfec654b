/*
 * Tracks keys as bitmasks built by the KeyMapper. Input threads call pressKey and releaseKey, and
 * update takes one snapshot per tick to work out held, newly pressed and auto-repeated keys.
 * setKeyMapper must run before pressKey or releaseKey.
 */
package jp.co.calvotor.puyotsu.base_d.android;

import jp.co.calvotor.puyotsu.app.KeyMapper;

public final class KeyInput {
    private int changed;
    private int current;
    private KeyMapper keyMapper;
    private int pending;
    private int pressed;
    private int previous;
    private int repeatCounter;
    private int repeatDelay = 8;
    private int repeatInterval = 2;
    private int repeated;

    KeyInput() {
    }

    private synchronized int takePending() {
        int pendingChanged;
        // changed keeps every bit pressed since the last update even if it was released already. A
        // tap shorter than one tick still shows as held for exactly one update.
        pendingChanged = this.pending | this.changed;
        this.changed = 0;
        return pendingChanged;
    }

    final KeyMapper getKeyMapper() {
        return this.keyMapper;
    }

    final synchronized void pressKey(int dataCode) {
        int keyData = this.keyMapper.getBitMask(dataCode);
        this.pending |= keyData;
        this.changed = keyData | this.changed;
    }

    final void setKeyMapper(KeyMapper keyMapper) {
        this.keyMapper = keyMapper;
    }

    final void setRepeatTiming() {
        this.repeatDelay = 5;
        this.repeatInterval = 1;
    }

    final synchronized void addPending(int keyData) {
        this.pending |= keyData;
        this.changed |= keyData;
    }

    final synchronized void reset() {
        this.pending = 0;
        this.changed = 0;
    }

    final synchronized void releaseKey(int dataCode) {
        // Clears only pending, not changed, so a key pressed and released within one tick is still
        // seen once.
        this.pending = (this.keyMapper.getBitMask(dataCode) ^ -1) & this.pending;
    }

    final synchronized void update() {
        this.previous = this.current;
        this.current = takePending();
        // Bits set now but not in the previous update.
        this.pressed = this.current & (this.previous ^ -1);
        this.repeated = 0;
        // Any change restarts the delay and repeats everything held. With the defaults, a key held
        // from update 1 repeats at updates 1, 9, 11, 13 and so on.
        if (this.current != this.previous) {
            this.repeated = this.current;
            this.repeatCounter = this.repeatDelay;
        } else {
            this.repeatCounter--;
            if (this.repeatCounter == 0) {
                this.repeated = this.current;
                this.repeatCounter = this.repeatInterval;
            }
        }
    }

    final synchronized void keepMask(int mask) {
        // Drops pending bits outside mask. Bits already in changed still reach the next update.
        this.pending &= mask;
    }

    final int getCurrent() {
        return this.current;
    }

    final int getPressed() {
        return this.pressed;
    }

    final int getRepeated() {
        return this.repeated;
    }
}
