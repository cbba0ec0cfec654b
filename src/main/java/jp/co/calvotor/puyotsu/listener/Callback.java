/*
 * Declares a single no-argument action that implementers run through invoke.
 */
package jp.co.calvotor.puyotsu.listener;

public interface Callback
{
  public abstract void invoke();
}
