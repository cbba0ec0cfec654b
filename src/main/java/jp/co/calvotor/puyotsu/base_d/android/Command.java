/*
 * Immutable pair of a command type and value that DBaseForAndroid queues to order lifecycle work.
 */
package jp.co.calvotor.puyotsu.base_d.android;

final class Command
{
  private int type;
  private int value;

  public Command(int type, int value)
  {
    this.type = type;
    this.value = value; }

  public final int getType() {
    return this.type;
  }

  public final int getValue() {
    return this.value;
  }
}
