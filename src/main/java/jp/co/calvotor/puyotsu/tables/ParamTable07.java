/*
 * A static initializer, run once at first class initialization, fills three constant int tables:
 * eight scalars, eighteen periodic values and 84 grouped values.
 */
package jp.co.calvotor.puyotsu.tables;

public final class ParamTable07 {
	public static final int[] scalars;
	public static final int[] periodicValues;
	public static final int[] groupedValues;

	static {
		// Twelve leading zeros are followed by six-index runs: three runs of 3, three of 8, three
		// of 13, then one run each of 18, 20 and 22, which reaches index 83.
		int[] grouped = new int[84];
		grouped[12] = 3;
		grouped[13] = 3;
		grouped[14] = 3;
		grouped[15] = 3;
		grouped[16] = 3;
		grouped[17] = 3;
		grouped[18] = 3;
		grouped[19] = 3;
		grouped[20] = 3;
		grouped[21] = 3;
		grouped[22] = 3;
		grouped[23] = 3;
		grouped[24] = 3;
		grouped[25] = 3;
		grouped[26] = 3;
		grouped[27] = 3;
		grouped[28] = 3;
		grouped[29] = 3;
		grouped[30] = 8;
		grouped[31] = 8;
		grouped[32] = 8;
		grouped[33] = 8;
		grouped[34] = 8;
		grouped[35] = 8;
		grouped[36] = 8;
		grouped[37] = 8;
		grouped[38] = 8;
		grouped[39] = 8;
		grouped[40] = 8;
		grouped[41] = 8;
		grouped[42] = 8;
		grouped[43] = 8;
		grouped[44] = 8;
		grouped[45] = 8;
		grouped[46] = 8;
		grouped[47] = 8;
		grouped[48] = 13;
		grouped[49] = 13;
		grouped[50] = 13;
		grouped[51] = 13;
		grouped[52] = 13;
		grouped[53] = 13;
		grouped[54] = 13;
		grouped[55] = 13;
		grouped[56] = 13;
		grouped[57] = 13;
		grouped[58] = 13;
		grouped[59] = 13;
		grouped[60] = 13;
		grouped[61] = 13;
		grouped[62] = 13;
		grouped[63] = 13;
		grouped[64] = 13;
		grouped[65] = 13;
		grouped[66] = 18;
		grouped[67] = 18;
		grouped[68] = 18;
		grouped[69] = 18;
		grouped[70] = 18;
		grouped[71] = 18;
		grouped[72] = 20;
		grouped[73] = 20;
		grouped[74] = 20;
		grouped[75] = 20;
		grouped[76] = 20;
		grouped[77] = 20;
		grouped[78] = 22;
		grouped[79] = 22;
		grouped[80] = 22;
		grouped[81] = 22;
		grouped[82] = 22;
		grouped[83] = 22;
		groupedValues = grouped;

		// Same as ParamTable03's scalars except index 6, which is 0 instead of 150.
		scalars = new int[] { 0, 0, 0, 0, 40, 1544, 0, 10 };
		// The pattern 0, 12, 0 repeats six times across the eighteen entries.
		periodicValues = new int[] { 0, 12, 0, 0, 12, 0, 0, 12, 0, 0, 12, 0, 0, 12, 0, 0, 12, 0 };
	}
}
