/*
 * Holds a nested table of four-integer entries: the first group has one entry, 0,0,320,224, and
 * the second has two whose third values, 160 each, add up to 320.
 */
package jp.co.calvotor.puyotsu.tables.rank;

public final class SizeTable {
	/** ランクでの大きさ設定 */
	public static final int[][][] sizes = {
        {
            {
		        0,
		        0,
		        320,
		        224,
		    },
		},
		{
		    {
		    	0,
		    	0,
		    	160,
		    	224,
		    },
		    {
		    	160,
		    	0,
		    	160,
		    	224,
		    }
		},
	};

	/**
	 * Private, so the table is read only statically.
	 */
	private SizeTable() {}
}
