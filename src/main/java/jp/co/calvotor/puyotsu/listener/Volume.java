/*
 * Declares setVolume, which receives a single float value.
 */
package jp.co.calvotor.puyotsu.listener;

public interface Volume
{
  public abstract void setVolume(float paramFloat);
}
