/*
 * Vertical counterpart of HorizontalCursor: getDelta gives +1 or -1 from key repeats, falling back
 * to touch repeats, and getRepeatDirection does the same with pressed or touched state.
 */
package jp.co.calvotor.puyotsu.locallibrary.sequence;

import jp.co.calvotor.puyotsu.locallibrary.input.InputState;

public class VerticalCursor extends BaseCursor {

    public VerticalCursor(InputState inputState) {
        super(inputState);
    }

    @Override
    @SuppressWarnings({ "MagicNumber" })
    public final int getDelta() {
        return (inputState.isRepeated(33024)) ? 1 : inputState.isRepeated(4100) ? -1 : inputState.isTouchRepeated(33024) ? 1 : inputState.isTouchRepeated(4100) ? -1 : 0;
    }

    @Override
    public final int getRepeatDirection() {
        return (inputState.isPressed(33024)) ? 1 : inputState.isPressed(4100) ? -1 : inputState.isTouched(33024) ? 1 : inputState.isTouched(4100) ? -1 : 0;
    }
}
