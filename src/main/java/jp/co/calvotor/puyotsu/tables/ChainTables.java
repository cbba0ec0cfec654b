/*
 * Holds the same three shared arrays as the other table classes, with speed slot 0 at 6, slot 4 at
 * 30 and slot 7 at 3; static blocks fill the other two arrays at class initialization.
 */
package jp.co.calvotor.puyotsu.tables;

public final class ChainTables {
    public static final int[] speedTable = {6, 0, 0, 0, 30, 1544, 0, 3};

    public static final int[] lockDelayTable = new int[18];
    static {
        lockDelayTable[1] = 12;
        lockDelayTable[4] = 12;
        lockDelayTable[7] = 12;
        lockDelayTable[10] = 12;
        lockDelayTable[13] = 12;
        lockDelayTable[16] = 12;
    }

    /**
     * Only offsets 0 to 2 of each six-index group from 12 up are set, with the usual band values;
     * offsets 3 to 5 stay 0, so index 14 yields 3, index 15 yields 0, and 81 to 83 yield 0.
     */
    public static final int[] garbageTable = new int[84];
    static {
        garbageTable[12] = 3;
        garbageTable[13] = 3;
        garbageTable[14] = 3;
        garbageTable[18] = 3;
        garbageTable[19] = 3;
        garbageTable[20] = 3;
        garbageTable[24] = 3;
        garbageTable[25] = 3;
        garbageTable[26] = 3;
        garbageTable[30] = 8;
        garbageTable[31] = 8;
        garbageTable[32] = 8;
        garbageTable[36] = 8;
        garbageTable[37] = 8;
        garbageTable[38] = 8;
        garbageTable[42] = 8;
        garbageTable[43] = 8;
        garbageTable[44] = 8;
        garbageTable[48] = 13;
        garbageTable[49] = 13;
        garbageTable[50] = 13;
        garbageTable[54] = 13;
        garbageTable[55] = 13;
        garbageTable[56] = 13;
        garbageTable[60] = 13;
        garbageTable[61] = 13;
        garbageTable[62] = 13;
        garbageTable[66] = 18;
        garbageTable[67] = 18;
        garbageTable[68] = 18;
        garbageTable[72] = 20;
        garbageTable[73] = 20;
        garbageTable[74] = 20;
        garbageTable[78] = 22;
        garbageTable[79] = 22;
        garbageTable[80] = 22;
    }
}
