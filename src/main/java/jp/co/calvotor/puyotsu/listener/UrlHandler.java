/*
 * Declares handle, which receives a single string argument.
 */
package jp.co.calvotor.puyotsu.listener;

public interface UrlHandler
{
  public abstract void handle(String paramString);
}
