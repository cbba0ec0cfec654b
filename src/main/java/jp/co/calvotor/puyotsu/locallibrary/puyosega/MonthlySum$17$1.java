/*
 * Builds a JavaScript-enabled WebView for the MonthlySum, loads the HTML from getHTML(mMode) into
 * it, and makes it the activity's whole content view.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

import android.webkit.WebView;

class MonthlySum$17$1 implements Runnable {
	final MonthlySum$17 parent;
	
	
	 MonthlySum$17$1(MonthlySum$17 o) {
		parent = o;
	}

	public void run() {
		MonthlySum$JavaScript script = new MonthlySum$JavaScript(parent.monthlySum, parent.monthlySum.mMonthlySum);
		parent.monthlySum.webview = new WebView(parent.monthlySum.mActivity);
		parent.monthlySum.webSettings = parent.monthlySum.webview.getSettings();
		parent.monthlySum.webSettings.setJavaScriptEnabled(true);
		parent.monthlySum.webSettings.setBuiltInZoomControls(true);
		// Page scripts reach the bridge under the name android, so their start() and exit() calls
		// land on mMonthlySum.
		parent.monthlySum.webview.addJavascriptInterface(script, "android");
		parent.monthlySum.webview.setWebViewClient(new MonthlySum$CustomWebViewClient(
				parent.monthlySum, parent.monthlySum.mActivity));
		// The asset base URL lets relative paths in the generated HTML resolve to app assets.
		parent.monthlySum.webview
				.loadDataWithBaseURL("file:///android_asset/", parent.monthlySum.getHTML(parent.monthlySum.mMode),
						"text/html", "utf-8", null);
		parent.monthlySum.mActivity.setContentView(parent.monthlySum.webview);
	}
}
