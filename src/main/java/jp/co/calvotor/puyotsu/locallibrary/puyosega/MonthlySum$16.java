/*
 * Dialog button listener: any press calls monthly_check_dialog on the captured MonthlySum,
 * whichever button fired.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

import android.content.DialogInterface;

class MonthlySum$16 implements DialogInterface.OnClickListener {
	final MonthlySum monthlySum;
	
	
	 MonthlySum$16(MonthlySum sum) {
		monthlySum = sum;
	}

	public void onClick(DialogInterface dialog, int which) {
		monthlySum.monthly_check_dialog();

	}
}
