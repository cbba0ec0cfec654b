/*
 * Three constant int tables are built once by the static initializer when the class is first
 * initialized: eight scalars, eighteen periodic values and an 84-slot grouped table.
 */
package jp.co.calvotor.puyotsu.tables;

public final class ParamTable01 {
	public static final int[] scalars;
	public static final int[] periodicValues;
	public static final int[] groupedValues;

	static {
		// Slots never assigned stay 0. These are indices 0 to 11 and, in each later run of six,
		// the last two, so 16, 17, 22, 23 and so on up to 82, 83 all read as 0.
		int[] grouped = new int[84];
		grouped[12] = 3;
		grouped[13] = 3;
		grouped[14] = 3;
		grouped[15] = 3;
		grouped[18] = 3;
		grouped[19] = 3;
		grouped[20] = 3;
		grouped[21] = 3;
		grouped[24] = 3;
		grouped[25] = 3;
		grouped[26] = 3;
		grouped[27] = 3;
		grouped[30] = 8;
		grouped[31] = 8;
		grouped[32] = 8;
		grouped[33] = 8;
		grouped[36] = 8;
		grouped[37] = 8;
		grouped[38] = 8;
		grouped[39] = 8;
		grouped[42] = 8;
		grouped[43] = 8;
		grouped[44] = 8;
		grouped[45] = 8;
		grouped[48] = 13;
		grouped[49] = 13;
		grouped[50] = 13;
		grouped[51] = 13;
		grouped[54] = 13;
		grouped[55] = 13;
		grouped[56] = 13;
		grouped[57] = 13;
		grouped[60] = 13;
		grouped[61] = 13;
		grouped[62] = 13;
		grouped[63] = 13;
		grouped[66] = 18;
		grouped[67] = 18;
		grouped[68] = 18;
		grouped[69] = 18;
		grouped[72] = 20;
		grouped[73] = 20;
		grouped[74] = 20;
		grouped[75] = 20;
		grouped[78] = 22;
		grouped[79] = 22;
		grouped[80] = 22;
		grouped[81] = 22;
		groupedValues = grouped;

		scalars = new int[] { 11, 0, 0, 0, 50, 1024, 0, 15 };
		periodicValues = new int[] { 1, 7, 12, 1, 5, 10, 1, 3, 10, 0, 3, 28, 2, 7, 22, 2, 9, 22 };
	}
}
