/*
 * Posts MonthlySum$6$1 to the activity's handler, deferring the dialog 500 request to that
 * handler.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$6 implements Runnable {
	final MonthlySum monthlySum;
	
	
	 MonthlySum$6(MonthlySum sum) {
		monthlySum = sum;
	}

	public void run() {
		monthlySum.mActivity.getHandler().post(new MonthlySum$6$1(this));
	}
}
