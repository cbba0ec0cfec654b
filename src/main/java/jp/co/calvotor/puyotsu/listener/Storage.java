/*
 * Declares a byte source with reset, open by string, a readiness check and readData.
 */
package jp.co.calvotor.puyotsu.listener;

public interface Storage
{
  public abstract void reset();
  
  public abstract void open(String paramString);
  
  public abstract boolean isReady();
  
  public abstract byte[] readData();
}
