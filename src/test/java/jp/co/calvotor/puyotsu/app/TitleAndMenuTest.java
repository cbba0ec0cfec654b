package jp.co.calvotor.puyotsu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp;
import jp.co.calvotor.puyotsu.registry.Globals;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Splashes 1 and 2, the title 3 with its quit dialog 21, and the main menu 4. */
@RunWith(RobolectricTestRunner.class)
public class TitleAndMenuTest {
  private GameHarness<PuyoTsu_exp> h;

  @After
  public void tearDown() {
    h.finish();
  }

  private static int scene() {
    return Arrays.asList(Globals.sceneTable).indexOf(GameHarness.top());
  }

  private static int field(int id, String name) {
    try {
      Field f = Globals.sceneTable[id].getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.getInt(Globals.sceneTable[id]);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Waits until scene id is on top and its state field has reached value (it takes input). */
  private void ready(int id, String name, int value) {
    h.waitForScene(id, 20000);
    GameHarness.waitUntil(() -> field(id, name) == value, 20000);
  }

  /** Presses key until scene id is on top. */
  private void press(int key, int id) {
    GameHarness.waitUntil(() -> {
      if (scene() != id) {
        h.key(key);
      }
      return scene() == id;
    }, 20000);
  }

  private void tapCentre(Sprite r) {
    h.tap(r.x + r.width / 2, r.y + r.height / 2);
  }

  /** Splashes 1 and 2 skipped with OK; the title takes input. */
  private void toTitle() {
    ready(1, "state", 2);
    h.key(23);
    ready(2, "state", 2);
    h.key(23);
    ready(3, "step", 2);
  }

  @Test
  public void splashesEndOnTapOrTimerAndTitleShowsVersion() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    // Splash 1 on a tap before its own end; splash 2 on its timer (OK on both: toTitle).
    ready(1, "state", 2);
    assertFalse(Globals.playerBoard.isDone());
    h.tap(160, 112);
    assertTrue(scene() != 1);
    ready(2, "state", 2);
    h.waitForScene(3, 20000);
    Field label = Globals.sceneTable[3].getClass().getDeclaredField("label");
    label.setAccessible(true);
    assertEquals("Ver.1.0", label.get(Globals.sceneTable[3]));
  }

  @Test
  public void titleBackAsksToQuitNoStaysYesFinishes() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    toTitle();
    h.key(4);
    ready(21, "phase", 1);
    // The dialog opens on "no"; a tap on it answers it.
    h.tapArea(1);
    h.waitForScene(3, 20000);
    GameHarness.sleep(300);
    assertEquals(3, scene());
    assertFalse(h.activity.isFinishing());
    h.key(4);
    ready(21, "phase", 1);
    // A first tap on "yes" highlights it, a second one answers.
    Sprite yes = Globals.previewPanel.getButtonRect(0);
    tapCentre(yes);
    assertEquals(21, scene());
    tapCentre(yes);
    GameHarness.waitUntil(() -> h.activity.isFinishing(), 20000);
  }

  @Test
  public void menuKeysAndTapsMoveTheCursorAndReachEachItem() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    toTitle();
    h.key(23);
    ready(4, "state", 2);
    // RIGHT from play is ranking.
    h.key(22);
    assertEquals(1, field(4, "cursor"));
    h.key(23);
    h.waitForScene(6, 20000);
    press(4, 4);
    ready(4, "state", 2);
    // LEFT from play wraps to options.
    h.key(21);
    assertEquals(2, field(4, "cursor"));
    h.key(23);
    h.waitForScene(7, 20000);
    press(4, 4);
    ready(4, "state", 2);
    // A first tap on a portrait moves the cursor, a second one chooses.
    h.key(22);
    tapCentre(Globals.opponentBoard.getCharacterSprite(0));
    assertEquals(0, field(4, "cursor"));
    assertEquals(4, scene());
    tapCentre(Globals.opponentBoard.getCharacterSprite(0));
    h.waitForScene(5, 20000);
    press(4, 4);
    ready(4, "state", 2);
    h.key(4);
    h.waitForScene(3, 20000);
  }
}
