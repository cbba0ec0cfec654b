/*
 * Exposes three constant tables as shared public arrays: eight speed values, eighteen lock delay
 * values and eighty-four garbage values. The static blocks run once at class initialization and
 * fill only the listed indexes, so the rest read 0; nothing in the class changes the arrays
 * afterwards.
 */
package jp.co.calvotor.puyotsu.tables;

public final class LevelTables {
    /**
     * Only slot 4 (50), slot 5 (1544) and slot 7 (10) are nonzero.
     */
    public static final int[] speedTable = {0, 0, 0, 0, 50, 1544, 0, 10};

    /**
     * A value of 12 sits at each index that leaves remainder 1 when divided by 3, up to 16; index
     * 17 and the others read 0.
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
     * Every index from 12 to 83 is set, so the value depends only on the band: 12 to 29 give 3, 30
     * to 47 give 8, 48 to 65 give 13, 66 to 71 give 18, 72 to 77 give 20 and 78 to 83 give 22.
     * Index 47 gives 8 and index 48 gives 13.
     */
    public static final int[] garbageTable = new int[84];
    static {
        garbageTable[12] = 3;
        garbageTable[13] = 3;
        garbageTable[14] = 3;
        garbageTable[15] = 3;
        garbageTable[16] = 3;
        garbageTable[17] = 3;
        garbageTable[18] = 3;
        garbageTable[19] = 3;
        garbageTable[20] = 3;
        garbageTable[21] = 3;
        garbageTable[22] = 3;
        garbageTable[23] = 3;
        garbageTable[24] = 3;
        garbageTable[25] = 3;
        garbageTable[26] = 3;
        garbageTable[27] = 3;
        garbageTable[28] = 3;
        garbageTable[29] = 3;
        garbageTable[30] = 8;
        garbageTable[31] = 8;
        garbageTable[32] = 8;
        garbageTable[33] = 8;
        garbageTable[34] = 8;
        garbageTable[35] = 8;
        garbageTable[36] = 8;
        garbageTable[37] = 8;
        garbageTable[38] = 8;
        garbageTable[39] = 8;
        garbageTable[40] = 8;
        garbageTable[41] = 8;
        garbageTable[42] = 8;
        garbageTable[43] = 8;
        garbageTable[44] = 8;
        garbageTable[45] = 8;
        garbageTable[46] = 8;
        garbageTable[47] = 8;
        garbageTable[48] = 13;
        garbageTable[49] = 13;
        garbageTable[50] = 13;
        garbageTable[51] = 13;
        garbageTable[52] = 13;
        garbageTable[53] = 13;
        garbageTable[54] = 13;
        garbageTable[55] = 13;
        garbageTable[56] = 13;
        garbageTable[57] = 13;
        garbageTable[58] = 13;
        garbageTable[59] = 13;
        garbageTable[60] = 13;
        garbageTable[61] = 13;
        garbageTable[62] = 13;
        garbageTable[63] = 13;
        garbageTable[64] = 13;
        garbageTable[65] = 13;
        garbageTable[66] = 18;
        garbageTable[67] = 18;
        garbageTable[68] = 18;
        garbageTable[69] = 18;
        garbageTable[70] = 18;
        garbageTable[71] = 18;
        garbageTable[72] = 20;
        garbageTable[73] = 20;
        garbageTable[74] = 20;
        garbageTable[75] = 20;
        garbageTable[76] = 20;
        garbageTable[77] = 20;
        garbageTable[78] = 22;
        garbageTable[79] = 22;
        garbageTable[80] = 22;
        garbageTable[81] = 22;
        garbageTable[82] = 22;
        garbageTable[83] = 22;
    }
}
