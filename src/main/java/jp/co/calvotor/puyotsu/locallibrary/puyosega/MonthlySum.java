package jp.co.calvotor.puyotsu.locallibrary.puyosega;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.co.calvotor.puyotsu.base_d.android.DBaseForAndroid;
import jp.co.calvotor.puyotsu.locallibrary.callback.DialogHost;
import jp.co.calvotor.puyotsu.locallibrary.callback.SubIdProvider;

/**
 * The monthly subscription check. It shows the check page in a WebView and starts loading the game
 * only when the page calls android.start(). Once the game has started, every resume checks again.
 */
public class MonthlySum implements SubIdProvider, DialogHost {
	static MonthlySum mMonthlySum;

	DBaseForAndroid mActivity;
	WebView webview;
	WebSettings webSettings;
	String mMode;
	ProgressDialog progressDialog;
	boolean web_progress_flag;
	boolean web_error_flag;
	String error_code;

	// The check passed and the game has started loading
	private boolean started;
	// The game view, taken off the screen while a resume is checked again
	private View gameView;
	// A resume check passed; the next frame reloads the game
	private volatile boolean resumed;

	public static void create(DBaseForAndroid activity, String appId, String mode) {
		mMonthlySum = new MonthlySum();
		mMonthlySum.mActivity = activity;
		mMonthlySum.mMode = mode;
		activity.setLifecycleListener(mMonthlySum);
	}

	public static void start() {
		mMonthlySum.monthly_check_dialog();
	}

	public static void release() {
		if (mMonthlySum.progressDialog != null) {
			mMonthlySum.progressDialog.dismiss();
			mMonthlySum.progressDialog = null;
		}
		if (mMonthlySum.webview != null) {
			mMonthlySum.webview.destroy();
			mMonthlySum.webview = null;
		}
		mMonthlySum = null;
	}

	public static SubIdProvider getInstance() {
		return mMonthlySum;
	}

	// Shows the check page (also on retry)
	void monthly_check_dialog() {
		web_error_flag = false;
		new MonthlySum$17(this).run();
	}

	// 1: connection error, 3: game start
	void exe(int type) {
		switch (type) {
		case 1:
			web_error_flag = true;
			new MonthlySum$3(this).run();
			break;
		case 3:
			new MonthlySum$2(this).run();
			new MonthlySum$18(this).run();
			break;
		}
	}

	void gameStart() {
		if (!started) {
			started = true;
			mActivity.startLoading();
		} else if (gameView != null) {
			mActivity.setContentView(gameView);
			gameView = null;
			mActivity.setSuspended(false);
			resumed = true;
		}
	}

	void exitGame(MonthlySum sum) {
		sum.mActivity.finish();
	}

	/*
	 * Stand-in for the billing service (the subscription server the page would come from):
	 * it always answers unpaid. The page says so and offers exit; it never calls android.start().
	 */
	String getHTML(String mode) {
		return "<html><head><meta charset=\"utf-8\"></head><body>"
				+ "<p>月額会員の確認ができませんでした。</p>"
				+ "<button onclick=\"android.exit()\">終了</button>"
				+ "</body></html>";
	}

	public String getEncryptionSubID() {
		// The check page passes none
		return "";
	}

	public boolean act() {
		return started;
	}

	public void onResume() {
		// Once the page has been shown, every resume checks again; after the game has started, its view
		// is taken off and the game held until the check passes
		if (started && gameView == null) {
			gameView = ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
			mActivity.setSuspended(true);
		}
		if (webview != null) {
			monthly_check_dialog();
		}
	}

	public void onPause() {
	}

	public boolean actResumeMonthlySum() {
		boolean flag = resumed;
		resumed = false;
		return flag;
	}

	public Dialog onCreateDialog(int id) {
		if (id != 200) {
			return null;
		}
		return new AlertDialog.Builder(mActivity)
				.setTitle("通信エラー")
				.setMessage("")
				.setCancelable(false)
				.setPositiveButton("再試行", new MonthlySum$16(this))
				.setNegativeButton("終了", new MonthlySum$15(this))
				.create();
	}

	public void onPrepareDialog(int id, Dialog dialog) {
		if (id == 200) {
			((AlertDialog) dialog).setMessage("通信に失敗しました。(" + error_code + ")");
		}
	}
}
