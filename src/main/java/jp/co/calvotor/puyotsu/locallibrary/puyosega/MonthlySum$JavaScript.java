/*
 * Bridge exposed to page JavaScript: start() calls exe(3) and exit() calls exitGame, both on the
 * mMonthlySum passed in.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$JavaScript {
	final MonthlySum monthlySum;
	private MonthlySum mMonthlySum;
	
	
	
	
	public MonthlySum$JavaScript(MonthlySum sum, MonthlySum mMonthlySum) {
		monthlySum = sum;
		this.mMonthlySum = mMonthlySum;
	}

	// ゲーム開始
	@android.webkit.JavascriptInterface
	public void start() {
		mMonthlySum.exe(3);
	}

	@android.webkit.JavascriptInterface
	public void exit() {
		mMonthlySum.exitGame(mMonthlySum);
	}
}
