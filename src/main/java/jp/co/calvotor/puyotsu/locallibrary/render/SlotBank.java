/*
 * Holds three slot arrays whose sizes are set at construction: two of byte arrays and one of
 * objects. Each new…Table method builds a SlotTable view over one array, and that table writes
 * through the package-private setters. Outside the package the arrays can only be read, but
 * getObjects returns the live array itself, so changes to it show in the bank.
 */
package jp.co.calvotor.puyotsu.locallibrary.render;

public final class SlotBank {
   private final int primaryCount;
   private final byte[][] primary;
   private final int secondaryCount;
   private final byte[][] secondary;
   private final int objectCount;
   private final Object[] objects;
   
   /**
    * A count may be zero; a negative count throws NegativeArraySizeException.
    */
   public SlotBank(int primarySlots, int secondarySlots, int objectSlots) {
      primaryCount = primarySlots;
      primary = new byte[primaryCount][];
      secondaryCount = secondarySlots;
      secondary = new byte[secondaryCount][];
      objectCount = objectSlots;
      objects = new Object[objectCount];
   }
   
   public final PrimaryByteTable newPrimaryTable() {
      return new PrimaryByteTable(this);
   }
   
   final void setObject(int index, Object obj) {
      objects[index] = obj;
   }
   
   final void setPrimary(int index, byte[] data) {
      primary[index] = data;
   }
   
   public final byte[] getPrimary(int index) {
      return primary[index];
   }
   
   public final int getPrimaryCount() {
      return primaryCount;
   }
   
   final void setSecondary(int index, byte[] data) {
      secondary[index] = data;
   }
   
   public final byte[] getSecondary(int index) {
      return secondary[index];
   }
   
   public final SecondaryByteTable newSecondaryTable() {
      return new SecondaryByteTable(this);
   }
   
   public final int getSecondaryCount() {
      return secondaryCount;
   }
   
   public final ObjectTable newObjectTable() {
      return new ObjectTable(this);
   }
   
   public final int getObjectCount() {
      return objectCount;
   }
   
   public final Object[] getObjects() {
      return objects;
   }
}
