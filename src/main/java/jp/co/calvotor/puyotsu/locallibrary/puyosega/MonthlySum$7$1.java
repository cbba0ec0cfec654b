/*
 * Shows managed dialog 600 through the activity, skipped when the activity is already finishing.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$7$1 implements Runnable {
	final MonthlySum$7 parent;
	
	
	 MonthlySum$7$1(MonthlySum$7 o) {
		parent = o;
	}

	public void run() {
		boolean checkFlag = parent.monthlySum.mActivity.isFinishing();
		if (!checkFlag)
		parent.monthlySum.mActivity.showDialog(600);
	}
}
