package jp.co.calvotor.puyotsu.locallibrary.sequence;

import jp.co.calvotor.puyotsu.locallibrary.input.InputState;

/**
 * Controller over the shared input state. Confirm is the key mask alone; subclasses give the
 * movement.
 */
public abstract class BaseCursor implements Controller {

    protected final InputState inputState;

    public BaseCursor(InputState inputState) {
        this.inputState = inputState;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    @Override
    @SuppressWarnings({ "MagicNumber" })
    public boolean isConfirmPressed() {
        return inputState.isPressed(65568);
    }
}
