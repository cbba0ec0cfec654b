/*
 * Drives the monthly subscription gate that DBaseForAndroid raises when the activity is set up,
 * under Robolectric. Each test builds GateActivity and then plays the paying web page in two ways:
 * through the JavaScript object registered as "android", and through the WebView client's
 * callbacks. content() idles the main looper before it reads the first child of the content view,
 * so views and dialogs the gate posts are in place before they are checked. The tests check which
 * view is in front, which dialogs show, and whether the activity is finishing.
 */
package jp.co.calvotor.puyotsu.locallibrary.puyosega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import jp.co.calvotor.puyotsu.app.ScreenEventListener;
import jp.co.calvotor.puyotsu.base_d.android.DBaseForAndroid;
import jp.co.calvotor.puyotsu.locallibrary.callback.DialogHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The monthly subscription gate, from DBaseForAndroid.onCreate. The tests play the paying page. */
@RunWith(RobolectricTestRunner.class)
public class MonthlySumTest {

	/** The start of the game only: a game loop that does nothing. */
	public static class GateActivity extends DBaseForAndroid {
		public GateActivity() {
			configureDisplay(320, 224, 0xA8C8);
			// The proxy answers every boolean method with false and every other method with null,
			// so the game loop runs but never does anything.
			setGameLoop((ScreenEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] {ScreenEventListener.class},
					(p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE : null));
		}
	}

	/**
	 * setup() runs the activity through create, start and resume, so each test begins with the
	 * gate already shown; tearDown destroys the activity after each test.
	 */
	private final ActivityController<GateActivity> controller = Robolectric.buildActivity(GateActivity.class).setup();

	@After
	public void tearDown() {
		controller.destroy();
	}

	private static void idle() {
		// Runs the tasks posted to the main looper, which is where the gate's view changes and
		// dialogs are carried out.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View content() {
		idle();
		return ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	private MonthlySum$JavaScript page() {
		// The cast to the gate's JavaScript class lets the tests call exit() and start() directly,
		// as the page's script would.
		return (MonthlySum$JavaScript) shadowOf((WebView) content()).getJavascriptInterface("android");
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void gateShowsThePageAndUnpaidLoadsNothing() {
		WebView webView = (WebView) content();
		// The unpaid page offers only the exit call, not start, so nothing past the gate can load
		// from it.
		String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("android.exit()"));
		assertFalse(html.contains("android.start()"));
		assertTrue(page() != null);

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// A progress dialog is expected while the page loads: it opens on page start and closes on
		// page finish.
		client.onPageStarted(webView, "file:///android_asset/", null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		client.onPageFinished(webView, "file:///android_asset/");
		assertFalse(progress.isShowing());

		assertSame(webView, content());
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void exitFromThePageEndsTheApp() {
		page().exit();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void errorShowsItsDialogWithRetryAndExit() {
		WebView webView = (WebView) content();
		// Error code -2 must appear in parentheses at the end of the dialog's message.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", "http://monthly.example");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("通信に失敗しました。(-2)", message(dialog));

		// The positive button retries by putting a new WebView in front, not by reloading the old
		// one.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WebView retried = (WebView) content();
		assertNotSame(webView, retried);
		assertFalse(controller.get().isFinishing());

		// An SSL error shows the same dialog object again, and its negative button finishes the
		// activity.
		shadowOf(retried).getWebViewClient().onReceivedSslError(retried, null, null);
		idle();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void startLoadsTheGameAndResumeChecksAgain() {
		// Runs AsyncTask work inline, so the game's loading has finished by the time start()
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		page().start();
		View game = content();
		assertTrue(game instanceof GLSurfaceView);

		// A pause and resume puts the gate's WebView back in front of the game.
		controller.pause().resume();
		DialogHost gate = (DialogHost) MonthlySum.getInstance();
		assertTrue(content() instanceof WebView);
		// The flag is false until the page starts the game again; after that it reads true once,
		// then false, so the first read uses it up.
		assertFalse(gate.actResumeMonthlySum());

		page().start();
		// A second start() brings back the same GLSurfaceView instead of building a new one.
		assertSame(game, content());
		assertTrue(gate.actResumeMonthlySum());
		assertFalse(gate.actResumeMonthlySum());
	}
}
