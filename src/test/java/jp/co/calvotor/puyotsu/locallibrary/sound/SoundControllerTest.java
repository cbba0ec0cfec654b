/*
 * Checks that SoundController holds play requests until resume() and stops the music on destroy(),
 * using Robolectric's MediaPlayer and SoundPool shadows. Each MediaPlayer created is collected by
 * the shadow's create listener, and every source gets a duration of 1000 and a preparation delay
 * of 0. The private soundManager and its sePool are read by reflection so the test can count the
 * sounds played.
 */
package jp.co.calvotor.puyotsu.locallibrary.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.calvotor.puyotsu.sound.SoundPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundControllerTest {
    @Test
    public void requestsReachPlayersOnResumeAndStopOnDestroy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SoundController sound = new SoundController(app, SoundPaths.sePaths, SoundPaths.seGroups,
                SoundPaths.voiceIds, SoundPaths.voicePaths, SoundPaths.voiceIndexes);
        sound.setTrack(10, SoundPaths.bgmPaths[10], SoundPaths.bgmLoop[10]);
        Field field = SoundController.class.getDeclaredField("soundManager");
        field.setAccessible(true);
        SoundManager manager = (SoundManager) field.get(sound);
        field = SoundManager.class.getDeclaredField("sePool");
        field.setAccessible(true);
        SoundPool sePool = (SoundPool) field.get(manager);

        sound.playSe(SoundPaths.voiceGroups[1], 1);
        sound.playTrack(10);
        // Neither the effect nor the track has started yet: the shadow pool has recorded no play.
        assertEquals(0, countPlayed(sePool));
        sound.resume();
        assertEquals(1, countPlayed(sePool));
        // The last player created is taken as the music player for track 10.
        MediaPlayer bgm = players.get(players.size() - 1);
        assertTrue(bgm.isPlaying());

        sound.destroy();
        assertFalse(bgm.isPlaying());
    }

    /**
     * Counts the sounds started on a pool through the shadow's private playedSounds list.
     */
    private static int countPlayed(SoundPool pool) throws Exception {
        Field played = ShadowSoundPool.class.getDeclaredField("playedSounds");
        played.setAccessible(true);
        return ((List<?>) played.get(shadowOf(pool))).size();
    }
}
