/*
 * Posts MonthlySum$18$1 to the activity's handler, deferring gameStart until that handler runs it.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$18 implements Runnable {
	final MonthlySum monthlySum;
	
	
	 MonthlySum$18(MonthlySum sum) {
		monthlySum = sum;
	}

	public void run() {
		monthlySum.mActivity.getHandler().post(new MonthlySum$18$1(this));
	}
}
