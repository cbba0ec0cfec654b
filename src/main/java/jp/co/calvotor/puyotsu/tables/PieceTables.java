/*
 * Fills three fixed int tables once, when the class is first used; the field initializers create
 * the arrays before the static block writes into them, and unassigned entries stay 0.
 */
package jp.co.calvotor.puyotsu.tables;

public final class PieceTables {

    /**
     * Tables.combinedTable holds these same three arrays at indexes 92, 94 and 95, so element
     * writes made through either path are shared.
     */
    public static final int[] startValues =
            new int[8];
    public static final int[] stepValues =
            new int[18];
    public static final int[] endValues =
            new int[84];

    static {
        // Only indexes 3, 5 and 7 of startValues are set; indexes 0, 1, 2, 4 and 6 read 0.
        startValues[3] = 1;
        startValues[5] = 1544;
        startValues[7] = 15;
        // 12 at every third index from 1; the other twelve entries are 0.
        stepValues[1] = 12;
        stepValues[4] = 12;
        stepValues[7] = 12;
        stepValues[10] = 12;
        stepValues[13] = 12;
        stepValues[16] = 12;
        // Indexes 0–11 stay 0; 12–29 hold 3, 30–47 hold 8, 48–65 hold 13, 66–71 hold 18, 72–77
        // hold 20 and 78–83 hold 22, the same values as the BoardTables and StageTables end
        // arrays.
        endValues[12] = 3;
        endValues[13] = 3;
        endValues[14] = 3;
        endValues[15] = 3;
        endValues[16] = 3;
        endValues[17] = 3;
        endValues[18] = 3;
        endValues[19] = 3;
        endValues[20] = 3;
        endValues[21] = 3;
        endValues[22] = 3;
        endValues[23] = 3;
        endValues[24] = 3;
        endValues[25] = 3;
        endValues[26] = 3;
        endValues[27] = 3;
        endValues[28] = 3;
        endValues[29] = 3;
        endValues[30] = 8;
        endValues[31] = 8;
        endValues[32] = 8;
        endValues[33] = 8;
        endValues[34] = 8;
        endValues[35] = 8;
        endValues[36] = 8;
        endValues[37] = 8;
        endValues[38] = 8;
        endValues[39] = 8;
        endValues[40] = 8;
        endValues[41] = 8;
        endValues[42] = 8;
        endValues[43] = 8;
        endValues[44] = 8;
        endValues[45] = 8;
        endValues[46] = 8;
        endValues[47] = 8;
        endValues[48] = 13;
        endValues[49] = 13;
        endValues[50] = 13;
        endValues[51] = 13;
        endValues[52] = 13;
        endValues[53] = 13;
        endValues[54] = 13;
        endValues[55] = 13;
        endValues[56] = 13;
        endValues[57] = 13;
        endValues[58] = 13;
        endValues[59] = 13;
        endValues[60] = 13;
        endValues[61] = 13;
        endValues[62] = 13;
        endValues[63] = 13;
        endValues[64] = 13;
        endValues[65] = 13;
        endValues[66] = 18;
        endValues[67] = 18;
        endValues[68] = 18;
        endValues[69] = 18;
        endValues[70] = 18;
        endValues[71] = 18;
        endValues[72] = 20;
        endValues[73] = 20;
        endValues[74] = 20;
        endValues[75] = 20;
        endValues[76] = 20;
        endValues[77] = 20;
        endValues[78] = 22;
        endValues[79] = 22;
        endValues[80] = 22;
        endValues[81] = 22;
        endValues[82] = 22;
        endValues[83] = 22;
    }
}
