/*
 * Callback whose act method performs an action and returns a boolean result.
 */
package jp.co.calvotor.puyotsu.locallibrary.callback;

public interface Actable {

    /**
     * アクションプロセッサ
     */
    public abstract boolean act();

}
