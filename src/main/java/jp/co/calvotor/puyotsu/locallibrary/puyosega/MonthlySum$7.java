/*
 * Posts MonthlySum$7$1 to the activity's handler, deferring the dialog 600 request to that
 * handler.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$7 implements Runnable {
	final MonthlySum monthlySum;
	
	
	 MonthlySum$7(MonthlySum sum) {
		monthlySum = sum;
	}

	public void run() {
		monthlySum.mActivity.getHandler().post(new MonthlySum$7$1(this));
	}
}
