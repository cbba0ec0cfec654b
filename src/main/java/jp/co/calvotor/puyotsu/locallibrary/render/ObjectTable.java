/*
 * A SlotTable sized by a SlotBank's object count that writes each change into the bank's object
 * array.
 */
package jp.co.calvotor.puyotsu.locallibrary.render;

public final class ObjectTable extends SlotTable {
   private final SlotBank bank;

   ObjectTable(SlotBank bank) {
      super(bank.getObjectCount());
      this.bank = bank;
   }

   @Override
   protected final void store(int index, Object value) {
      bank.setObject(index, value);
   }
}
