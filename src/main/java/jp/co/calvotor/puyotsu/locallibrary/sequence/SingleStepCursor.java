/*
 * VerticalCursor that never blocks confirmation: isEnabled is always true, so ChainSequencer
 * enters state 2 whenever confirm is pressed or touched in state 0.
 */
package jp.co.calvotor.puyotsu.locallibrary.sequence;

import jp.co.calvotor.puyotsu.locallibrary.input.InputState;

@SuppressWarnings({ "MagicNumber" })
public class SingleStepCursor extends VerticalCursor {

    public SingleStepCursor(InputState inputState) {
        super(inputState);
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @Override
    public final boolean isConfirmPressed() {
        return (inputState.isPressed(65568) || inputState.isTouched(65568));
    }
}
