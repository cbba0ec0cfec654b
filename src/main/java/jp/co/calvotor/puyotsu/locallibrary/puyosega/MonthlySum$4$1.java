/*
 * Shows managed dialog 300 through the activity, skipped when the activity is already finishing.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$4$1 implements Runnable {
	final MonthlySum$4 parent;
	
	
	 MonthlySum$4$1(MonthlySum$4 o) {
		parent = o;
	}

	public void run() {
		boolean checkFlag = parent.monthlySum.mActivity.isFinishing();
		if (!checkFlag)
		parent.monthlySum.mActivity.showDialog(300);
	}
}
