package jp.co.calvotor.puyotsu.app;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import jp.co.calvotor.puyotsu.base_d.android.DBaseForAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of an app (not part of the test run): builds the Activity named by -Dapp under
 * Robolectric with the host stand-ins, runs it, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void run() throws Exception {
    String app = System.getProperty("app", "jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp");
    GameHarness<?> h = new GameHarness<>(Class.forName(app).asSubclass(DBaseForAndroid.class));
    View view = h.content();
    System.out.println("== " + app + " shows " + view.getClass().getSimpleName());
    if (view instanceof WebView) {
      String page = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
      System.out.println("== subscription page: " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
    }
    GameHarness.sleep(2000);
    System.out.println("== after 2 s it shows " + h.content().getClass().getSimpleName()
        + (h.activity.isFinishing() ? " (finishing)" : ""));
    h.finish();
  }
}
