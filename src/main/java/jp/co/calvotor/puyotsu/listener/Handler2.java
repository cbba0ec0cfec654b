package jp.co.calvotor.puyotsu.listener;

/**
 * Receives one string per call and returns nothing to the caller.
 */
public interface Handler2
{
  public abstract void handle(String paramString);
}
