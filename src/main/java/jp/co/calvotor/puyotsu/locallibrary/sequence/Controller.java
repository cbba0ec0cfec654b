/*
 * Input polled by ChainSequencer: gates for confirming and moving, plus a step delta and a held
 * direction.
 */
package jp.co.calvotor.puyotsu.locallibrary.sequence;

public interface Controller {

    public abstract boolean isEnabled();

    public abstract boolean isMovable();

    public abstract boolean isConfirmPressed();

    public abstract int getDelta();

    public abstract int getRepeatDirection();
}
