/*
 * Holds two lookup tables filled from bytes and three sets of fixed size pairs, and gathers the
 * arrays of many table classes into one indexed array. The static block sizes every array once.
 * tableD (39 rows of 5) and tableE (38 by 3 by 5) read 0 until loadD and loadE copy bytes into
 * them, and lookupD and lookupE then read single cells. All state is static, so a load replaces
 * the values every caller sees, and because both loads store bytes as unsigned values, lookups
 * after a load return 0 to 255.
 */
package jp.co.calvotor.puyotsu.tables;

public final class Tables {
    private static int[][] tableD = new int[39][];
    private static int[][][] tableE;
    private static final int[][] sizesF;
    private static final int[][] sizesG;
    private static final int[][] sizesH;
    public static final int[][] defaultSizes;
    public static final int[] defaultValues;
    public static final int[][] combinedTable;

    static {
        // Each row gets 5 cells, matching the column loop in loadD and the row stride of 5 it uses
        // in the byte array.
        for (int i = 0; i < 39; i++) {
            tableD[i] = new int[5];
        }

        // The 38×3×5 shape matches the three loops in loadE, where each point takes 15 bytes of
        // input.
        tableE = new int[38][][];
        for (int i = 0; i < 38; i++) {
            tableE[i] = new int[3][];
            for (int j = 0; j < 3; j++) {
                tableE[i][j] = new int[5];
            }
        }

        // Twenty-four pairs with equal halves: {0, 0}, then 8, then 16, then multiples of 32 from
        // 32 up to 672.
        sizesF = new int[][]{
                new int[2],
                {8, 8},
                {16, 16},
                {32, 32},
                {64, 64},
                {96, 96},
                {128, 128},
                {160, 160},
                {192, 192},
                {224, 224},
                {256, 256},
                {288, 288},
                {320, 320},
                {352, 352},
                {384, 384},
                {416, 416},
                {448, 448},
                {480, 480},
                {512, 512},
                {544, 544},
                {576, 576},
                {608, 608},
                {640, 640},
                {672, 672}
        };

        // Twenty-four pairs. Rows 0–14 have equal halves rising from 4 to 999; rows 15–23 keep 999
        // first and take their second value from the same rows of sizesF (416 to 672).
        sizesG = new int[][]{
                {4, 4},
                {20, 20},
                {24, 24},
                {32, 32},
                {48, 48},
                {96, 96},
                {160, 160},
                {240, 240},
                {320, 320},
                {480, 480},
                {600, 600},
                {700, 700},
                {800, 800},
                {900, 900},
                {999, 999},
                {999, 416},
                {999, 448},
                {999, 480},
                {999, 512},
                {999, 544},
                {999, 576},
                {999, 608},
                {999, 640},
                {999, 672}
        };

        // Twenty-four pairs whose second column matches sizesG's row for row; the first column
        // rises from 2 to 500 and stays 500 from row 14 on.
        sizesH = new int[][]{
                {2, 4},
                {4, 20},
                {6, 24},
                {8, 32},
                {10, 48},
                {12, 96},
                {16, 160},
                {40, 240},
                {120, 320},
                {240, 480},
                {300, 600},
                {350, 700},
                {400, 800},
                {450, 900},
                {500, 999},
                {500, 416},
                {500, 448},
                {500, 480},
                {500, 512},
                {500, 544},
                {500, 576},
                {500, 608},
                {500, 640},
                {500, 672}
        };

        // defaultSizes is the sizesG array itself, not a copy, so a write through either name is
        // seen through both.
        defaultSizes = sizesG;
        // Sixteen entries, each 32.
        defaultValues = new int[]{32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32};
        // There are 152 slots in 38 groups of four: each group starting at a multiple of 4 takes
        // three arrays from one class at offsets 0, 2 and 3. Offset 1 (indexes 1, 5, 9, up to 149)
        // is never assigned, so reading it returns null.
        int[][] table = new int[152][];
        table[0] = LockDelayTables.speedTable;
        table[2] = LockDelayTables.lockDelayTable;
        table[3] = LockDelayTables.garbageTable;
        table[4] = StageTableM.stageParams;
        table[6] = StageTableM.periodicPattern;
        table[7] = StageTableM.cellGroups;
        table[8] = ParamTable05.scalars;
        table[10] = ParamTable05.periodicValues;
        table[11] = ParamTable05.groupedValues;
        table[12] = StageTableL.stageParams;
        table[14] = StageTableL.periodicPattern;
        table[15] = StageTableL.cellGroups;
        table[16] = FieldTables.speedTable;
        table[18] = FieldTables.lockDelayTable;
        table[19] = FieldTables.garbageTable;
        table[20] = ParamTable04.scalars;
        table[22] = ParamTable04.periodicValues;
        table[23] = ParamTable04.groupedValues;
        table[24] = ParamTable08.scalars;
        table[26] = ParamTable08.periodicValues;
        table[27] = ParamTable08.groupedValues;
        table[28] = StageTables.startValues;
        table[30] = StageTables.stepValues;
        table[31] = StageTables.endValues;
        table[32] = GarbageTables.speedTable;
        table[34] = GarbageTables.lockDelayTable;
        table[35] = GarbageTables.garbageTable;
        table[36] = TableSetW.levelValues;
        table[38] = TableSetW.stepValues;
        table[39] = TableSetW.bandValues;
        table[40] = StageTableR.stageParams;
        table[42] = StageTableR.periodicPattern;
        table[43] = StageTableR.cellGroups;
        table[44] = ChainTables.speedTable;
        table[46] = ChainTables.lockDelayTable;
        table[47] = ChainTables.garbageTable;
        table[48] = TableSetT.levelValues;
        table[50] = TableSetT.stepValues;
        table[51] = TableSetT.bandValues;
        table[52] = TableSetZ.levelValues;
        table[54] = TableSetZ.stepValues;
        table[55] = TableSetZ.bandValues;
        table[56] = StageTableO.stageParams;
        table[58] = StageTableO.periodicPattern;
        table[59] = StageTableO.cellGroups;
        table[60] = TableSetV.levelValues;
        table[62] = TableSetV.stepValues;
        table[63] = TableSetV.bandValues;
        table[64] = ScoreTables.speedTable;
        table[66] = ScoreTables.lockDelayTable;
        table[67] = ScoreTables.garbageTable;
        table[68] = StageTableJ.stageParams;
        table[70] = StageTableJ.periodicPattern;
        table[71] = StageTableJ.cellGroups;
        table[72] = StageTableS.stageParams;
        table[74] = StageTableS.periodicPattern;
        table[75] = StageTableS.cellGroups;
        table[76] = TableSetX.levelValues;
        table[78] = TableSetX.stepValues;
        table[79] = TableSetX.bandValues;
        table[80] = ParamTable02.scalars;
        table[82] = ParamTable02.periodicValues;
        table[83] = ParamTable02.groupedValues;
        table[84] = StageTableQ.stageParams;
        table[86] = StageTableQ.periodicPattern;
        table[87] = StageTableQ.cellGroups;
        table[88] = StageTableK.stageParams;
        table[90] = StageTableK.periodicPattern;
        table[91] = StageTableK.cellGroups;
        table[92] = PieceTables.startValues;
        table[94] = PieceTables.stepValues;
        table[95] = PieceTables.endValues;
        table[96] = TableSetU.levelValues;
        table[98] = TableSetU.stepValues;
        table[99] = TableSetU.bandValues;
        table[100] = SpeedTables.speedTable;
        table[102] = SpeedTables.lockDelayTable;
        table[103] = SpeedTables.garbageTable;
        table[104] = ParamTable06.scalars;
        table[106] = ParamTable06.periodicValues;
        table[107] = ParamTable06.groupedValues;
        table[108] = DropTables.speedTable;
        table[110] = DropTables.lockDelayTable;
        table[111] = DropTables.garbageTable;
        table[112] = ParamTable07.scalars;
        table[114] = ParamTable07.periodicValues;
        table[115] = ParamTable07.groupedValues;
        table[116] = TableSetY.levelValues;
        table[118] = TableSetY.stepValues;
        table[119] = TableSetY.bandValues;
        table[120] = BonusTables.speedTable;
        table[122] = BonusTables.lockDelayTable;
        table[123] = BonusTables.garbageTable;
        table[124] = StageTableP.stageParams;
        table[126] = StageTableP.periodicPattern;
        table[127] = StageTableP.cellGroups;
        table[128] = LevelTables.speedTable;
        table[130] = LevelTables.lockDelayTable;
        table[131] = LevelTables.garbageTable;
        table[132] = ParamTable09.scalars;
        table[134] = ParamTable09.periodicValues;
        table[135] = ParamTable09.groupedValues;
        table[136] = ParamTable03.scalars;
        table[138] = ParamTable03.periodicValues;
        table[139] = ParamTable03.groupedValues;
        // BoardTables fills group 140. Its startValues differ from those of PieceTables (group 92)
        // and StageTables (group 28), while the step and end arrays of the three classes hold
        // equal values in separate objects.
        table[140] = BoardTables.startValues;
        table[142] = BoardTables.stepValues;
        table[143] = BoardTables.endValues;
        table[144] = ParamTable01.scalars;
        table[146] = ParamTable01.periodicValues;
        table[147] = ParamTable01.groupedValues;
        table[148] = StageTableN.stageParams;
        table[150] = StageTableN.periodicPattern;
        table[151] = StageTableN.cellGroups;
        combinedTable = table;
    }

    /**
     * The class has only static members, and this private constructor keeps code outside it from
     * creating instances.
     */
    private Tables() {
    }

    /** Row 37 with variant 1 reads row 38 instead. */
    public static int lookupD(int row, int variant, int column) {
        // Any other variant, or any other row, reads the given row unchanged, and row 38 can also
        // be read directly. Rows outside 0–38 or columns outside 0–4 throw
        // ArrayIndexOutOfBoundsException. Example: lookupD(37, 1, 2) reads tableD[38][2], while
        // lookupD(37, 0, 2) reads tableD[37][2].
        int adjusted = row;
        if (row == 37 && variant == 1) {
            adjusted = row + 1;
        }

        return tableD[adjusted][column];
    }

    /**
     * Reads the first 195 bytes (39×5) row by row, and any further bytes are ignored. A shorter
     * array throws ArrayIndexOutOfBoundsException after the rows before the failing byte have
     * already been overwritten.
     */
    public static void loadD(byte[] data) {
        for (int row = 0; row < 39; row++) {
            for (int column = 0; column < 5; column++) {
                // Byte row*5+column goes to tableD[row][column], so data[12] lands in row 2,
                // column 2. The & 0xFF turns the signed byte into 0–255; without it, bytes of 0x80
                // and above would load as negative numbers.
                tableD[row][column] = data[row * 5 + column] & 0xFF;
            }
        }
    }

    /**
     * Reads one cell stored by loadE. Valid ranges are 0–37, 0–2 and 0–4 for the three arguments,
     * and every cell reads 0 before loadE has run.
     */
    public static int lookupE(int len, int index, int offset) {
        return tableE[len][index][offset];
    }

    /**
     * Needs at least 570 bytes (38×15). A shorter array throws partway through, leaving the
     * earlier points already replaced.
     */
    public static void loadE(byte[] data) {
        for (int point = 0; point < 38; point++) {
            for (int region = 0; region < 3; region++) {
                for (int point2 = 0; point2 < 5; point2++) {
                    // Byte point*15+region*5+point2 fills tableE[point][region][point2], so
                    // data[22] goes to point 1, region 1, cell 2, stored as 0–255.
                    tableE[point][region][point2] = data[point * 15 + region * 5 + point2] & 0xFF;
                }
            }
        }
    }
}
