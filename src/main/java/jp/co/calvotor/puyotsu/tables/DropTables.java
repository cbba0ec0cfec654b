/*
 * Provides a speed table, an eighteen-slot lock delay table and an eighty-four-slot garbage table
 * as shared static arrays, filled by static blocks when the class initializes. Its garbage table
 * is the banded table with one index of each six-index group left at 0.
 */
package jp.co.calvotor.puyotsu.tables;

public final class DropTables {
    /**
     * Slot 0 is 4, slot 4 is 40 and slot 7 is 5; the rest match the pattern of the other speed
     * tables.
     */
    public static final int[] speedTable = {4, 0, 0, 0, 40, 1544, 0, 5};

    /**
     * Slots 1, 4, 7, 10, 13 and 16 hold 12; every other slot reads 0.
     */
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
     * Every index whose remainder by 6 is 2 stays 0, from 14 through 80; for example 31 and 33
     * give 8 while 32 gives 0, and 36 / 6 = 6 puts index 36 in the band of 8.
     */
    public static final int[] garbageTable = new int[84];
    static {
        garbageTable[12] = 3;
        garbageTable[13] = 3;
        garbageTable[15] = 3;
        garbageTable[16] = 3;
        garbageTable[17] = 3;
        garbageTable[18] = 3;
        garbageTable[19] = 3;
        garbageTable[21] = 3;
        garbageTable[22] = 3;
        garbageTable[23] = 3;
        garbageTable[24] = 3;
        garbageTable[25] = 3;
        garbageTable[27] = 3;
        garbageTable[28] = 3;
        garbageTable[29] = 3;
        garbageTable[30] = 8;
        garbageTable[31] = 8;
        garbageTable[33] = 8;
        garbageTable[34] = 8;
        garbageTable[35] = 8;
        garbageTable[36] = 8;
        garbageTable[37] = 8;
        garbageTable[39] = 8;
        garbageTable[40] = 8;
        garbageTable[41] = 8;
        garbageTable[42] = 8;
        garbageTable[43] = 8;
        garbageTable[45] = 8;
        garbageTable[46] = 8;
        garbageTable[47] = 8;
        garbageTable[48] = 13;
        garbageTable[49] = 13;
        garbageTable[51] = 13;
        garbageTable[52] = 13;
        garbageTable[53] = 13;
        garbageTable[54] = 13;
        garbageTable[55] = 13;
        garbageTable[57] = 13;
        garbageTable[58] = 13;
        garbageTable[59] = 13;
        garbageTable[60] = 13;
        garbageTable[61] = 13;
        garbageTable[63] = 13;
        garbageTable[64] = 13;
        garbageTable[65] = 13;
        garbageTable[66] = 18;
        garbageTable[67] = 18;
        garbageTable[69] = 18;
        garbageTable[70] = 18;
        garbageTable[71] = 18;
        garbageTable[72] = 20;
        garbageTable[73] = 20;
        garbageTable[75] = 20;
        garbageTable[76] = 20;
        garbageTable[77] = 20;
        garbageTable[78] = 22;
        garbageTable[79] = 22;
        garbageTable[81] = 22;
        garbageTable[82] = 22;
        garbageTable[83] = 22;
    }
}
