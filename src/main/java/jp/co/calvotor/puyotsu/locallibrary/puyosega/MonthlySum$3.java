/*
 * Posts MonthlySum$3$1 to the activity's handler, deferring the dialog 200 request to that
 * handler.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$3 implements Runnable {
	final MonthlySum monthlySum;
	
	
	 MonthlySum$3(MonthlySum sum) {
		monthlySum = sum;
	}

	public void run() {
		monthlySum.mActivity.getHandler().post(new MonthlySum$3$1(this));
	}
}
