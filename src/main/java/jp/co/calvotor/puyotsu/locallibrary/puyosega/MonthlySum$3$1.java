/*
 * Shows managed dialog 200 through the activity, skipped when the activity is already finishing.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$3$1 implements Runnable {
	final MonthlySum$3 parent;
	
	
	 MonthlySum$3$1(MonthlySum$3 o) {
		parent = o;
	}

	public void run() {
		boolean checkFlag = parent.monthlySum.mActivity.isFinishing();
		if (!checkFlag)
		parent.monthlySum.mActivity.showDialog(200);
	}
}
