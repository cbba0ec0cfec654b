/*
 * Cursor state machine over size slots, driven by a Controller. Each step first lets the current
 * child Sequencer, if there is one, run, and returns the child's result while it has nonzero low
 * 16 bits; otherwise it reads the Controller to move index, with optional wrapping, or to confirm.
 * Confirmation goes from state 2 to 65539, whose low bits keep the child from running and which no
 * case leaves until a reset or setIndex. setIndex defers its reset to the next step through
 * pendingReset. Use the four-argument constructor before stepping, since reset leaves controller
 * null.
 */
package jp.co.calvotor.puyotsu.locallibrary.sequence;

public final class ChainSequencer implements Sequencer {

    private int state;
    private int stateTimer;
    private int index;
    private int previousIndex;
    private Sequencer[] children;
    private int size;

    private int repeatDelay;
    private int shortDelay;
    private int longDelay;
    private int wrapMode;
    private Controller controller;
    private boolean pendingReset;

    public ChainSequencer() {
        reset();
    }


    public ChainSequencer(int size, int index, int wrapMode, Controller controller) {
        this.size = size;
        this.children = new Sequencer[size];
        this.index = index;
        previousIndex = -1;
        this.wrapMode = wrapMode;
        repeatDelay = 0;
        shortDelay = 0;
        longDelay = 0;
        this.controller = controller;
        state = 0;
        stateTimer = 0;
        pendingReset = false;
    }

    private void setState(int newState) {
        state = newState;
        stateTimer = 0;
    }

    @Override
    @SuppressWarnings({ "MagicNumber" })
    public final int step(boolean reset) {
        // A pending setIndex turns this step into a reset step, so the child restarts at the new
        // index.
        if (pendingReset) {
            pendingReset = false;
            setState(0);
            reset = true;
        }
        else if (reset) {
            setState(0);
        }

        if (children != null && children[index] != null) {
            // The child runs only in state 0 or in 6, the state set after a child returned nonzero
            // low bits; states 1, 2 and 65539 have nonzero low bits and skip it.
            if (state == 6 || (state & 0xFFFF) == 0) {
                int ret = children[index].step(reset);
                if ((ret & 0xFFFF) != 0) {
                    setState(6);
                    return ret;
                }
                if (state == 6) {
                    setState(0);
                }
            }
        }
        else if (state == 6) {
            setState(0);
        }

        // A reset step reports state 0 without reading input or advancing the timer.
        if (reset) {
            return state;
        }

        ++stateTimer;
        // Set before any move, so after a step isIndexChanged reports only a move made in that
        // step.
        previousIndex = index;

        switch (state) {
            case 0:
                if (controller.isConfirmPressed()) {
                    if (controller.isEnabled()) {
                        setState(2);
                        return state;
                    }
                }
                else {
                    int delta = controller.getDelta();
                    int direction = controller.getRepeatDirection();
                    boolean moved = false;

                    if (delta != 0) {
                        int newIndex = delta + index;
                        if (newIndex < 0) {
                            // wrapMode 1 always wraps, 2 wraps only while the Controller reports a
                            // held direction, and any other value clamps; with size 5, index 4 and
                            // delta +1, wrapMode 1 gives 0, while clamping gives 4, which is no
                            // move.
                            if (wrapMode == 1 || (wrapMode == 2 && direction != 0)) {
                                do {
                                    newIndex += size;
                                }
                                while (newIndex < 0);
                            }
                            else {
                                newIndex = 0;
                            }
                        }
                        else if (newIndex >= size) {
                            if (wrapMode == 1 || (wrapMode == 2 && direction != 0)) {
                                newIndex %= size;
                            }
                            else {
                                newIndex = size - 1;
                            }
                        }
                        if (newIndex != index) {
                            // A move blocked by isMovable leaves index and state unchanged.
                            if (controller.isMovable()) {
                                index = newIndex;
                                moved = true;
                            }
                        }
                    }

                    if (moved) {
                        setState(repeatDelay > 0 ? 1 : 0);
                        return state;
                    }
                }
                break;
            case 1:
                if (stateTimer > repeatDelay) {
                    setState(0);
                    return state;
                }
                break;
            case 2:
                // shortDelay is only ever 0: a confirm sets state 2 with the timer at 0, and the
                // next step raises the timer to 1, which exceeds 0 and yields 65539.
                if (stateTimer > shortDelay) {
                    setState(65539);
                    return state;
                }
                break;
            case 4:
                if (stateTimer > longDelay) {
                    setState(65541);
                    return state;
                }
                break;
        }

        return state;
    }

    @Override
    public final void reset() {
        if (children != null) {
            // Children are reset before the array is dropped; state, stateTimer and pendingReset
            // keep their values.
            for (int i = children.length - 1; i >= 0; --i) {
                if (children[i] != null) {
                    children[i].reset();
                }
            }
        }

        children = null;
        size = 0;
        index = 0;
        previousIndex = 0;
        wrapMode = 0;
        repeatDelay = 0;
        shortDelay = 0;
        longDelay = 0;
        controller = null;
    }

    @Override
    public final void setIndex(int newIndex) {
        // Folds newIndex into 0..size-1, and size must be nonzero or the modulo throws; for
        // example, size 5 and -7 give -2, then 3.
        for (newIndex %= size; newIndex < 0; newIndex += size) {
            ;
        }

        if (newIndex == index) {
            return;
        }

        if (!controller.isMovable()) {
            return;
        }

        previousIndex = index;
        index = newIndex;
        setState(0);
        pendingReset = true;
    }

    @Override
    public final int getIndex() {
        return index;
    }

    @Override
    public final int getPreviousIndex() {
        return previousIndex;
    }

    @Override
    public final boolean isIndexChanged() {
        return index != previousIndex;
    }
}
