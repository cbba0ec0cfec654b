/*
 * A SlotTable over a SlotBank's primary byte arrays; values must be byte[] or null, or the cast
 * throws.
 */
package jp.co.calvotor.puyotsu.locallibrary.render;

public final class PrimaryByteTable extends SlotTable {
   private final SlotBank bank;

   PrimaryByteTable(SlotBank bank) {
      super(bank.getPrimaryCount());
      this.bank = bank;
   }

   @Override
   protected final void store(int index, Object value) {
      bank.setPrimary(index, (byte[]) value);
   }
}
