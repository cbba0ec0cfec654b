/*
 * Dismisses and clears the shared progressDialog if one exists; the null check makes repeated runs
 * harmless.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$2$1 implements Runnable {
	final MonthlySum$2 parent;
	
	
	 MonthlySum$2$1(MonthlySum$2 o) {
		parent = o;
	}

	public void run() {
		if (parent.monthlySum.progressDialog != null) {
			parent.monthlySum.progressDialog.dismiss();
			parent.monthlySum.progressDialog = null;
		}
	}
}
