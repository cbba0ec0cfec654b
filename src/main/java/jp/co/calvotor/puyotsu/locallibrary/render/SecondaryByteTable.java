/*
 * A SlotTable over a SlotBank's secondary byte arrays; values must be byte[] or null, or the cast
 * throws.
 */
package jp.co.calvotor.puyotsu.locallibrary.render;

public final class SecondaryByteTable extends SlotTable {
   private final SlotBank bank;

   SecondaryByteTable(SlotBank slot) {
      super(slot.getSecondaryCount());
      bank = slot;
   }

   @Override
   protected final void store(int index, Object value) {
      bank.setSecondary(index, (byte[]) value);
   }
}
