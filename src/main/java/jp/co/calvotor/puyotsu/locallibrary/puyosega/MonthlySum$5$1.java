/*
 * Shows managed dialog 400 through the activity, skipped when the activity is already finishing.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$5$1 implements Runnable {
	final MonthlySum$5 parent;
	
	
	 MonthlySum$5$1(MonthlySum$5 o) {
		parent = o;
	}

	public void run() {
		boolean checkFlag = parent.monthlySum.mActivity.isFinishing();
		if (!checkFlag)
		parent.monthlySum.mActivity.showDialog(400);
	}
}
