/*
 * Runs the whole game under GameHarness and follows its sound. Scene 3 plays bgm00, scene 4 plays
 * bgm11, and match scene 13 plays effects and voices; pausing the app stops the music, and
 * resuming then paying starts the same track again. Private state is reached by reflection:
 * manager() reads soundManager from Globals.audio's player, and played() reads the shadow
 * playedSounds list of a named pool.
 */
package jp.co.calvotor.puyotsu.locallibrary.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import java.lang.reflect.Field;
import java.util.List;
import jp.co.calvotor.puyotsu.app.GameHarness;
import jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp;
import jp.co.calvotor.puyotsu.registry.Globals;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Music per scene, effects and voices reach MediaPlayer and SoundPool; the app's pause stops the music, its resume starts it again. */
@RunWith(RobolectricTestRunner.class)
public class SoundJobTest {
  private GameHarness<PuyoTsu_exp> h;

  @After
  public void tearDown() {
    h.finish();
  }

  /**
   * Looks only at fields declared on the object's own class; a reflection failure becomes an
   * AssertionError, so the test fails instead of passing on.
   */
  private static Object field(Object o, String name) {
    try {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  private static SoundManager manager() {
    return (SoundManager) field(Globals.audio.getPlayer(), "soundManager");
  }

  private static List<?> played(String pool) {
    return (List<?>) field(shadowOf((SoundPool) field(manager(), pool)), "playedSounds");
  }

  private void awaitMusic(MusicPlayer bgm, String track) {
    // Music counts as started only when the player is playing and playingTrack matches the
    // expected path; the wait lasts up to 10 s.
    GameHarness.waitUntil(() -> bgm.player.isPlaying() && track.equals(bgm.playingTrack), 10000);
  }

  @Test
  public void musicEffectsAndVoicesFollowScenesAndTheApp() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    // Presses OK (23) on each poll until scene 3 is on top, for up to 20 s.
    GameHarness.waitUntil(() -> {
      h.key(23);
      return GameHarness.top() == Globals.sceneTable[3];
    }, 20000);
    MusicPlayer bgm = (MusicPlayer) field(manager(), "bgm");
    awaitMusic(bgm, "bgm/bgm00.mp3");
    h.key(23);
    assertFalse(played("sePool").isEmpty());
    h.waitForScene(4, 10000);
    awaitMusic(bgm, "bgm/bgm11.mp3");

    GameHarness.waitUntil(() -> {
      h.key(23);
      return GameHarness.top() == Globals.sceneTable[13];
    }, 30000);
    // Clearing the effect list makes the wait below see only sounds played during the match.
    played("sePool").clear();
    GameHarness.waitUntil(() -> !played("sePool").isEmpty() && !played("voicePool").isEmpty(), 20000);
    // The current track is kept so that the resume below can be checked for restarting that same
    // track.
    String track = bgm.playingTrack;
    assertTrue(bgm.player.isPlaying());

    h.controller.pause();
    GameHarness.idle();
    assertFalse(bgm.player.isPlaying());
    h.controller.resume();
    // pay() is called after the resume, before the track is awaited.
    h.pay();
    awaitMusic(bgm, track);
  }
}
