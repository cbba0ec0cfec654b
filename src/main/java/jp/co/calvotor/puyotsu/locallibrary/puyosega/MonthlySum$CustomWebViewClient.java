/*
 * Tracks page loads in the MonthlySum WebView: a page start raises a spinner progress dialog, a
 * page finish dismisses it, and a load or SSL error stores error_code, drops the dialog and calls
 * exe(1). The dialog and web_progress_flag live on MonthlySum, where other code can also dismiss
 * the dialog.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MonthlySum$CustomWebViewClient extends WebViewClient {
	final MonthlySum monthlySum;
	private Activity activity;
	

	// コンストラクタ
	public  MonthlySum$CustomWebViewClient(MonthlySum sum, Activity _activity) {
		super();
		monthlySum = sum;
		activity = _activity;
		// Begins with no dialog marked as showing, so the first page start creates one.
		monthlySum.web_progress_flag = false;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		super.shouldOverrideUrlLoading(view, url);
		// Loads each clicked link in this same WebView and returns true to mark the navigation
		// handled here.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		monthlySum.error_code = errorCode+"";
		error();
	}

	private void error() {
		// The flag check ties dismissal to a dialog this client showed; exe(1) runs either way.
		if (monthlySum.web_progress_flag) {
			monthlySum.web_progress_flag = false;
			if (monthlySum.progressDialog != null) {
				monthlySum.progressDialog.dismiss();
				monthlySum.progressDialog = null;
			}
		}
		monthlySum.exe(1);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// While web_error_flag is set, page starts show no dialog and skip the superclass call.
		if (!monthlySum.web_error_flag) {
			super.onPageStarted(view, url, favicon);
			// The flag keeps repeated page starts, such as redirects, from stacking dialogs.
			if (!monthlySum.web_progress_flag) {
				monthlySum.web_progress_flag = true;
				monthlySum.progressDialog = new ProgressDialog(activity);
				monthlySum.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				monthlySum.progressDialog.setMessage("通信中…");
				monthlySum.progressDialog.setIndeterminate(false);
				monthlySum.progressDialog.setCancelable(false);
				monthlySum.progressDialog.show();
			}
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (monthlySum.web_progress_flag) {
			monthlySum.web_progress_flag = false;
			if (monthlySum.progressDialog != null) {
				monthlySum.progressDialog.dismiss();
				monthlySum.progressDialog = null;
			}
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
		// Uses a fixed text code because SSL failures supply no numeric errorCode here.
		monthlySum.error_code = "SSL ERROR";
		error();
	}
}
