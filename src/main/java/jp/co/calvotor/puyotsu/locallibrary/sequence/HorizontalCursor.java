/*
 * Turns InputState into horizontal cursor movement for ChainSequencer, using one mask for +1 and
 * another for -1.
 */
package jp.co.calvotor.puyotsu.locallibrary.sequence;

import jp.co.calvotor.puyotsu.locallibrary.input.InputState;

public class HorizontalCursor extends BaseCursor {

    public HorizontalCursor(InputState inputState) {
        super(inputState);
    }

    @Override
    public final int getDelta() {
        // Key repeats are checked before touch repeats, and the +1 mask before the -1 mask, so the
        // first match wins.
        return (inputState.isRepeated(16448)) ? 1 : inputState.isRepeated(8208) ? -1 : inputState.isTouchRepeated(16448) ? 1 : inputState.isTouchRepeated(8208) ? -1 : 0;
    }

    @Override
    public final int getRepeatDirection() {
        return (inputState.isPressed(16448)) ? 1 : inputState.isPressed(8208) ? -1 : inputState.isTouched(16448) ? 1 : inputState.isTouched(8208) ? -1 : 0;
    }
}
