/*
 * Shows managed dialog 500 through the activity, skipped when the activity is already finishing.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$6$1 implements Runnable {
	final MonthlySum$6 parent;
	
	
	 MonthlySum$6$1(MonthlySum$6 o) {
		parent = o;
	}

	public void run() {
		boolean checkFlag = parent.monthlySum.mActivity.isFinishing();
		if (!checkFlag)
		parent.monthlySum.mActivity.showDialog(500);
	}
}
