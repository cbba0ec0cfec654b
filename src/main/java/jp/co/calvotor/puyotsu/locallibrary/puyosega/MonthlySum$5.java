/*
 * Posts MonthlySum$5$1 to the activity's handler, deferring the dialog 400 request to that
 * handler.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$5 implements Runnable {
	final MonthlySum monthlySum;
	
	
	 MonthlySum$5(MonthlySum sum) {
		monthlySum = sum;
	}

	public void run() {
		monthlySum.mActivity.getHandler().post(new MonthlySum$5$1(this));
	}
}
