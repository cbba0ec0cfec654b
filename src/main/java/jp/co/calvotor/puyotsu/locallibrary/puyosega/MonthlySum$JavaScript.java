package jp.co.calvotor.puyotsu.locallibrary.puyosega;

class MonthlySum$JavaScript {
	final MonthlySum monthlySum;
	private MonthlySum mMonthlySum;
	
	
	
	
	public MonthlySum$JavaScript(MonthlySum sum, MonthlySum mMonthlySum) {
		monthlySum = sum;
		this.mMonthlySum = mMonthlySum;
	}

	// ゲーム開始
	public void start() {
		mMonthlySum.exe(3);
	}

	public void exit() {
		mMonthlySum.exitGame(mMonthlySum);
	}
}
