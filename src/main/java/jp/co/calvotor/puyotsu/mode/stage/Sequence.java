/*
 * Holds a kind, a param and a two-entry table that turns a chosen option into a stored index.
 * configure sets all three and resets the index to -1 until selectIndex runs.
 */
package jp.co.calvotor.puyotsu.mode.stage;

public final class Sequence
{
  private int kind;
  private int param;
  private int[] table;
  private int index;
  
  public final int getKind()
  {
    return kind;
  }
  
  public final void selectIndex(int realIndex)
  {
    // configure must have run, and realIndex must be 0 or 1.
    index = table[realIndex];
  }
  
  public final void configure(int kind, int param)
  {
    this.kind = kind;
    this.param = param;
    
    index = -1;
    
    table = new int[2];
    
    // Kind 0 maps option 0 to param and kind 1 maps it to 3; option 1 maps to -1. Any other kind
    // leaves both entries 0.
    if (kind == 0) {
      table[0] = this.param;
      table[1] = -1;
    } else if (kind == 1) {
      table[0] = 3;
      table[1] = -1;
    }
  }
  
  public final int getParam()
  {
    return param;
  }
  
  public final int getIndex()
  {
    return index;
  }
}
