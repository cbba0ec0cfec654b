/*
 * Dialog button listener whose onClick takes no action of its own for any button.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

import android.content.DialogInterface;

class MonthlySum$9 implements DialogInterface.OnClickListener {
	final MonthlySum monthlySum;
	
	
	 MonthlySum$9(MonthlySum sum) {
		monthlySum = sum;
	}

	public void onClick(DialogInterface dialog, int which) {
		
	}
}
