/*
 * Runs gameStart on the MonthlySum reached through the enclosing MonthlySum$18 runnable.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$18$1 implements Runnable {
	final MonthlySum$18 parent;
	
	
	 MonthlySum$18$1(MonthlySum$18 o) {
		parent = o;
	}

	public void run() {
		parent.monthlySum.gameStart();
	}
}
