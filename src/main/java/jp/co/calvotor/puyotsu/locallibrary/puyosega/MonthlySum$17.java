/*
 * Defers the WebView construction by posting MonthlySum$17$1 to the activity's handler.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$17 implements Runnable {
	final MonthlySum monthlySum;
	
	
	 MonthlySum$17(MonthlySum sum) {
		monthlySum = sum;
	}

	public void run() {
		monthlySum.mActivity.getHandler().post(new MonthlySum$17$1(this));
	}
}
