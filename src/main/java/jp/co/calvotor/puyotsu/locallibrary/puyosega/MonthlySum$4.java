/*
 * Posts MonthlySum$4$1 to the activity's handler, deferring the dialog 300 request to that
 * handler.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$4 implements Runnable {
	final MonthlySum monthlySum;
	
	
	 MonthlySum$4(MonthlySum sum) {
		monthlySum = sum;
	}

	public void run() {
		monthlySum.mActivity.getHandler().post(new MonthlySum$4$1(this));
	}
}
