/*
 * Declares an enabled-flag setter and a separate activate call.
 */
package jp.co.calvotor.puyotsu.listener;

public interface Toggle
{
  public abstract void setEnabled(boolean paramBoolean);
  
  public abstract void activate();
}
