/*
 * Dialog button listener: any press calls exitGame on the captured MonthlySum, passing that same
 * object.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

import android.content.DialogInterface;

class MonthlySum$15 implements DialogInterface.OnClickListener {
	final MonthlySum monthlySum;
	
	
	 MonthlySum$15(MonthlySum sum) {
		monthlySum = sum;
	}

	public void onClick(DialogInterface dialog, int which) {
		monthlySum.exitGame(monthlySum);
	}
}
