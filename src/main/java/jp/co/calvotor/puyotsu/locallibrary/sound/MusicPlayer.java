/*
 * Holds the background-music MediaPlayer and the track queue that SoundManager drives. A name
 * moves from currentTrack (queued) to playingTrack (started) when SoundManager.resume starts it.
 * nextTrack is promoted to currentTrack after completion sets pendingSwitch, and each name carries
 * its own loop flag. retryCount lets resume retry a stop that failed.
 */
package jp.co.calvotor.puyotsu.locallibrary.sound;

import android.media.MediaPlayer;

final class MusicPlayer {
    interface PlayState {
        int STOP = 0;
        int PLAY = 1;
    }

    MediaPlayer player;

    final SoundManager owner;

    String currentTrack;
    String playingTrack;
    String nextTrack;

    boolean looping;
    boolean currentLooping;
    boolean nextLooping;

    boolean pendingSwitch;

    int playState;
    int retryCount;

    MusicPlayer(SoundManager owner, MediaPlayer.OnCompletionListener listener) {
        this.owner = owner;

        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(listener);

        currentTrack = null;
        playingTrack = null;
        nextTrack = null;

        looping = false;
        currentLooping = false;
        nextLooping = false;

        pendingSwitch = false;

        playState = PlayState.STOP;
        retryCount = 0;
    }

    /**
     * Queues pBgm, optionally followed by pNext. When a follow-up is given, the first track plays
     * once and loopNow applies only to the follow-up. Passing two nulls also forgets the started
     * track, so advanceQueue has nothing to requeue.
     */
    final void setTrack(String pBgm, String pNext, boolean loopNow) {
        this.currentTrack = pBgm;
        this.nextTrack = pNext;
        if (pNext == null) {
            looping = loopNow;
            nextLooping = false;

            if (pBgm == null) {
                playingTrack = null;
                currentLooping = false;
            }
        } else {
            looping = false;
            nextLooping = loopNow;
        }
    }

    final boolean stop(boolean clearQueue) {
        boolean success;

        if (clearQueue) {
            setTrack(null, null, false);
        }

        if (player == null || playState == PlayState.STOP) {
            reset();
            success = true;

            return success;
        }

        try {
            player.stop();
            player.reset();
            reset();
            success = true;
        } catch (IllegalStateException e) {
            // The first failure arms three retries and later failures count down 3, 2, 1. The
            // fourth failure in a row marks the player stopped and returns true.
            if (retryCount <= 0) {
                retryCount = 3;
            } else if (retryCount == 1) {
                reset();
                success = true;

                return success;
            } else if (1 < retryCount) {
                retryCount--;
            }

            success = false;
        }

        return success;
    }

    private void reset() {
        playState = PlayState.STOP;
        retryCount = 0;
    }

    /**
     * When nothing else is queued, requeues the last started track with its loop flag, so the next
     * resume restarts it.
     */
    public final void advanceQueue() {
        if (currentTrack == null && playingTrack != null) {
            currentTrack = playingTrack;
            playingTrack = null;
            looping = currentLooping;
            currentLooping = false;
        }
    }

}
