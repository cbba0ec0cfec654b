package jp.co.calvotor.puyotsu.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.lang.reflect.Field;
import java.util.Arrays;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp;
import jp.co.calvotor.puyotsu.puyotsu_tenkey.PuyoTsu_tenkey;
import jp.co.calvotor.puyotsu.registry.Globals;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The external page links: the browser is started on the URL with the subscription id, and the app finishes. */
@RunWith(RobolectricTestRunner.class)
public class LinksJobTest {
  private GameHarness<?> h;

  @After
  public void tearDown() {
    h.finish();
  }

  private static int scene() {
    return Arrays.asList(Globals.sceneTable).indexOf(GameHarness.top());
  }

  /** Waits until scene id takes input: its state field (named name) is 2. */
  private void awaitInput(int id, String name) {
    GameHarness.waitUntil(() -> {
      try {
        Field f = Globals.sceneTable[id].getClass().getDeclaredField(name);
        f.setAccessible(true);
        return scene() == id && f.getInt(Globals.sceneTable[id]) == 2;
      } catch (ReflectiveOperationException e) {
        throw new AssertionError(e);
      }
    }, 20000);
  }

  private void assertOpened(String url) {
    GameHarness.waitUntil(() -> h.activity.isFinishing(), 5000);
    Intent intent = shadowOf(h.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(url + Globals.monthlySum.getEncryptionSubID(), intent.getDataString());
  }

  @Test
  public void tenkeyNoticeLinkOpensItsPage() throws Exception {
    h = new GameHarness<>(PuyoTsu_tenkey.class).startPaid();
    GameHarness.waitUntil(() -> {
      h.key(23);
      return scene() == 22;
    }, 20000);
    awaitInput(22, "phase");
    // The notice opens on its link, item 1; a tap on it opens the link.
    h.tapArea(1);
    assertOpened("http://app.example/appli/puyo_tsu/redirect_exp.jsp?esubid=");
  }

  @Test
  public void mainMenuLinkOpensItsPage() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    GameHarness.waitUntil(() -> {
      h.key(23);
      return scene() == 4;
    }, 20000);
    awaitInput(4, "state");
    // Portrait 3 is the link: a first tap picks it, OK opens it.
    Sprite link = Globals.opponentBoard.getCharacterSprite(3);
    h.tap(link.x + link.width / 2, link.y + link.height / 2);
    h.key(23);
    assertOpened("http://app-portal.example/appli/puyo_tsu/redirect_exp.jsp?esubid=");
  }

  @Test
  public void rankingViewerLinkOpensItsPage() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    GameHarness.waitUntil(() -> {
      h.key(23);
      return scene() == 4;
    }, 20000);
    awaitInput(4, "state");
    h.key(22);
    h.key(23);
    awaitInput(6, "step");
    // LEFT steps the choice from 0 (next page) back to 2, the link.
    h.key(21);
    h.key(23);
    assertOpened("http://redirect.example/appli/redirect_exp.jsp?esubid=");
  }
}
