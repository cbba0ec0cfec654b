/*
 * Pairs decode, which takes bytes and reports a boolean, with encode, which returns bytes.
 */
package jp.co.calvotor.puyotsu.listener;

public interface Codec
{
  public abstract boolean decode(byte[] paramArrayOfByte);
  
  public abstract byte[] encode();
}
