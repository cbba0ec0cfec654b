/*
 * Posts MonthlySum$2$1 to the activity's handler so the progress dialog is dismissed there.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$2 implements Runnable {
	final MonthlySum monthlySum;
	
	
	 MonthlySum$2(MonthlySum sum) {
		monthlySum = sum;
	}

	public void run() {
		monthlySum.mActivity.getHandler().post(new MonthlySum$2$1(this));
	}
}
