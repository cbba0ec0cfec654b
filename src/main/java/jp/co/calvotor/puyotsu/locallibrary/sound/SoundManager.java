/*
 * Owns the audio resources: one MusicPlayer for background music and two SoundPools, one serving
 * three effect channels and one serving two voice channels. The play methods do not start sound;
 * they only record a request on the music player or on a channel. resume is the pump that starts
 * queued music and plays pending channel requests, scaled by the current music-stream volume.
 * suspend makes the next resume skip playback, and muting discards pending effects and voices.
 * After the release methods free the pools, loadSe or loadVoices must run again before the
 * matching play method.
 */
package jp.co.calvotor.puyotsu.locallibrary.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

class SoundManager implements MediaPlayer.OnCompletionListener {
    private static final String TAG = SoundManager.class.getName();

    private static final String CHANNEL_TAG = SoundChannel.class.getName();

    private SoundChannel[] seChannels;
    private SoundPool sePool;
    private SoundRequest[] seSounds;

    private MusicPlayer bgm;

    private SoundChannel[] voiceChannels;
    private SoundPool voicePool;
    private SoundRequest[] voiceSounds;

    private final Context context;

    private boolean paused;
    private boolean suspended;

    /**
     * Read once here; resume divides the current music-stream volume by it to scale each channel
     * request.
     */
    private final int maxVolume;

    SoundManager(Context pContext) {
        // Passes itself as the completion listener, so onCompletion can flag the end of a track.
        bgm = new MusicPlayer(this, this);

        this.context = pContext;

        seChannels = new SoundChannel[3];
        for (int i = 0; i < 3; i++) {
            seChannels[i] = new SoundChannel(this);
        }

        voiceChannels = new SoundChannel[2];
        for (int i = 0; i < 2; i++) {
            voiceChannels[i] = new SoundChannel(this);
        }

        final AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    final synchronized void playQueued() {
        bgm.advanceQueue();
    }

    final synchronized void playVoice(int voice) {
        final SoundRequest vs = voiceSounds[voice];
        // Voices always go to the first voice channel. Because different is true, setParams
        // ignores a voice whose priority is below that of a still-pending one.
        voiceChannels[0].request.setParams(vs.soundId, vs.streamId,
                vs.leftVolume, vs.rightVolume, vs.priority, vs.loop, vs.rate,
                true);
    }

    final synchronized void playSe(int channel, int sound) {
        final SoundRequest s = seSounds[sound];
        // channel must be 0 to 2 and sound an index into the loaded set. seSounds is null after
        // releaseSe, and an entry is null if its asset failed to open, so loadSe must have
        // succeeded for that index.
        seChannels[channel].request.setParams(s.soundId, s.streamId,
                s.leftVolume, s.rightVolume, s.priority, s.loop, s.rate,
                true);
    }

    final synchronized void playBgm(String pBgm, String pNext, boolean loopNow) {
        boolean alreadyPlaying = false;
        final MusicPlayer mp = bgm;

        // Decides whether the request matches what is already queued. currentTrack is cleared once
        // playback starts, so only a queued track that has not started can match. Example: with
        // "a" queued and no follow-up, playBgm("a", null, true) changes nothing, while
        // playBgm("a", "b", true) does not match because a follow-up is newly requested.
        if (mp.currentTrack != null
                && !(mp.nextTrack == null && pNext != null)) {
            if (mp.nextTrack == null && pNext == null) {
                alreadyPlaying = mp.currentTrack.equals(pBgm);
            } else {
                if (mp.currentTrack.equals(pBgm)
                        && mp.nextTrack.equals(pNext)) {
                    alreadyPlaying = true;
                }
            }
        }
        if (!alreadyPlaying) {
            // A differing request stops any current music and clears the queue before the new
            // tracks are queued.
            if (bgm.playState != MusicPlayer.PlayState.STOP) {
                stopBgm(true);
            }
            bgm.setTrack(pBgm, pNext, loopNow);
        }
    }

    final void playBgm(String pBgm, boolean now) {
        playBgm(pBgm, null, now);
    }

    final void stopBgm(boolean clearQueue) {
        bgm.stop(clearQueue);
    }

    /**
     * ボイス用のリソースをロード.
     * @param assetNames
     *            リソース名
     * @param voicePriorities
     *            優先度
     */
    public final void loadVoices(String[] assetNames, int[] voicePriorities) {
        int numSounds = assetNames.length;
        if (voicePool != null) {
            voicePool.release();
        }
        // maxStreams equals the asset count.
        voicePool = new SoundPool(numSounds, AudioManager.STREAM_MUSIC, 0);
        for (int i = 0; i < voiceChannels.length; i++) {
            voiceChannels[i].pool = voicePool;
        }

        voiceSounds = new SoundRequest[numSounds];
        // Each asset is loaded with SoundPool priority 1. The returned load id becomes the
        // request's streamId, while soundId holds the asset index. An asset that cannot be opened
        // leaves its entry null.
        for (int i = 0; i < numSounds; i++) {
            try {
                AssetFileDescriptor afd = context.getAssets().openFd(assetNames[i]);
                int soundId = voicePool.load(afd, 1);
                voiceSounds[i] = new SoundRequest(this, i, soundId,
                        voicePriorities[i], 0);
                afd.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * SE用のリソースをロード.
     * @param assetNames
     *            リソース名
     * @param sePriorities
     *            優先度
     * @param seLoops
     *            ループ回数
     */
    public final void loadSe(String[] assetNames, int[] sePriorities,
            int[] seLoops) {
        int numSounds = assetNames.length;
        if (sePool != null) {
            sePool.release();
        }
        // Follows the same steps as loadVoices, with one pool stream per asset and per-asset loop
        // counts.
        sePool = new SoundPool(numSounds, AudioManager.STREAM_MUSIC, 0);
        for (int i = 0; i < seChannels.length; i++) {
            seChannels[i].pool = sePool;
        }

        seSounds = new SoundRequest[numSounds];
        for (int i = 0; i < numSounds; i++) {
            try {
                AssetFileDescriptor afd = context.getAssets().openFd(assetNames[i]);
                int soundId = sePool.load(afd, 1);
                seSounds[i] = new SoundRequest(this, i, soundId,
                        sePriorities[i], seLoops[i]);
                afd.close();
            } catch (IOException e) {
            }
        }
    }

    final void stopSe() {
        for (int i = 0; i < seChannels.length; i++) {
            final SoundChannel channel = seChannels[i];
            // Only positive ids are live streams. Clearing both the request and the stream id
            // drops any pending play, so resume will not start it.
            if (channel.streamId > 0) {
                channel.pool.stop(channel.streamId);
            }
            channel.request.soundId = -1;
            channel.request.streamId = -1;
            channel.streamId = -1;
        }
    }

    /**
     * ミュート設定する.
     * @param mute trueの場合ミュートする
     */
    public final synchronized void setMuted(boolean mute) {
        // Acts only on a change. Both directions stop effects and voices and drop their pending
        // requests, so anything requested while muted is not played late after unmuting. Music
        // keeps running, with its volume set to 0 or 1.
        if (paused != mute) {
            paused = mute;

            if (mute) {
                bgm.player.setVolume(0.0F, 0.0F);
                stopSe();
                stopVoices();
            } else {
                bgm.player.setVolume(1.0F, 1.0F);
                stopSe();
                stopVoices();
            }
        }
    }

    final void stopVoices() {
        for (int i = 0; i < voiceChannels.length; i++) {
            final SoundChannel channel = voiceChannels[i];
            if (channel.streamId > 0) {
                channel.pool.stop(channel.streamId);
            }
            channel.request.soundId = -1;
            channel.request.streamId = -1;
            channel.streamId = -1;
        }
    }

    /**
     * ミュート設定状態を判定.
     * @return trueの場合ミュート状態
     */
    public final synchronized boolean isMuted() {
        return paused;
    }

    /**
     * リソース破棄処理直前で一旦停止するメソッド.
     */
    public final void suspend() {
        // Keeps the queue so a later reload can restart the music; suspended makes the next resume
        // skip playback.
        stopBgm(false);
        suspended = true;
    }

    /**
     * リソース破棄処理直前で一旦停止したサウンド制御を再開するメソッド.
     */
    public final synchronized void resume() {
        // A failed earlier stop is retried first, and while it keeps failing nothing else is done.
        // MusicPlayer.stop gives up once its retry count runs out. The retry passes true, so the
        // queue is cleared.
        if (bgm.retryCount > 0 && !bgm.stop(true)) {
            return;
        }

        // onCompletion only sets the flag; the switch happens here. looping is false after a
        // start, since the flag moved into currentLooping, so the follow-up track (possibly null)
        // becomes the queued one.
        if (bgm.pendingSwitch) {
            bgm.pendingSwitch = false;
            bgm.playState = MusicPlayer.PlayState.STOP;
            if (!bgm.looping) {
                bgm.looping = bgm.nextLooping;
                bgm.currentTrack = bgm.nextTrack;
                bgm.nextTrack = null;
            }
        }
        if (!suspended) {
            final MusicPlayer mp = bgm;
            if (mp.player != null && mp.playState == MusicPlayer.PlayState.STOP
                    && mp.currentTrack != null) {
                mp.player.reset();

                try {
                    AssetFileDescriptor afd = context.getAssets()
                            .openFd(mp.currentTrack);

                    try {
                        // Offset and length select the asset inside the package file, and prepare
                        // runs synchronously before start.
                        mp.player.setDataSource(afd.getFileDescriptor(),
                                afd.getStartOffset(), afd.getLength());
                    } finally {
                        afd.close();
                    }
                    mp.player.setLooping(mp.looping);
                    mp.player.prepare();
                    mp.player.start();

                    // Bookkeeping runs only after start returns. On any caught exception the track
                    // stays queued in the STOP state, so the next resume tries it again.
                    bgm.playState = MusicPlayer.PlayState.PLAY;
                    bgm.playingTrack = bgm.currentTrack;
                    bgm.currentTrack = null;
                    bgm.currentLooping = bgm.looping;
                    bgm.looping = false;
                } catch (IllegalStateException e) {
                } catch (IllegalArgumentException e) {
                } catch (IOException e) {
                }
            }

            // 保留中のSE要求を再生
            for (int i = 0; i < seChannels.length; i++) {
                final SoundChannel channel = seChannels[i];
                final SoundRequest request = channel.request;
                // A pending request has a streamId other than -1; it holds the pool load id, which
                // play takes as its sound id. While muted, the request is kept but not played.
                if (request.streamId != -1) {
                    if (!isMuted()) {
                        if (channel.streamId > 0) {
                            channel.pool.stop(channel.streamId);
                        }
                        final AudioManager audioManager = (AudioManager)
                                context.getSystemService(Context.AUDIO_SERVICE);
                        final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // Example: request volume 1.0, stream volume 7 and maxVolume 15 give about
                        // 0.47 for each side.
                        final float leftVolume = request.leftVolume * volume / maxVolume;
                        final float rightVolume = volume * request.rightVolume / maxVolume;
                        channel.streamId = channel.pool.play
                                (request.streamId, leftVolume, rightVolume, request.priority, request.loop, request.rate);
                        // play returns 0 on failure, for example while the sample is still
                        // loading. The request then stays pending for the next resume.
                        if (channel.streamId != 0) {
                            request.soundId = -1;
                            request.streamId = -1;
                        }
                    }
                }
            }
            // 保留中のボイス要求を再生
            for (int i = 0; i < voiceChannels.length; i++) {
                final SoundChannel channel = voiceChannels[i];
                final SoundRequest request = channel.request;
                if (request.streamId != -1) {
                    if (!isMuted()) {
                        if (channel.streamId > 0) {
                            channel.pool.stop(channel.streamId);
                        }
                        final AudioManager audioManager = (AudioManager)
                                context.getSystemService(Context.AUDIO_SERVICE);
                        final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        final float leftVolume = request.leftVolume * volume / maxVolume;
                        final float rightVolume = volume * request.rightVolume / maxVolume;
                        channel.streamId = channel.pool.play
                                (request.streamId, leftVolume, rightVolume, request.priority, request.loop, request.rate);
                        if (channel.streamId != 0) {
                            request.soundId = -1;
                            request.streamId = -1;
                        }
                    }
                }
            }
        }
        // This is cleared every time, so a suspend holds off playback for one resume only.
        suspended = false;
    }

    final boolean isBgmPlaying() {
        // PLAY persists after a non-looping track ends until resume processes pendingSwitch.
        return bgm.playState == MusicPlayer.PlayState.PLAY;
    }

    /**
     * SE破棄処理.
     */
    public final void releaseSe() {
        // リソース破棄処理
        if (sePool != null) {
            // Streams are stopped and requests cleared before the pool is released, so no channel
            // keeps a live stream id on a null pool.
            for (int i = 0; i < seChannels.length; i++) {
                final SoundChannel channel = seChannels[i];
                if (channel.streamId > 0) {
                    channel.pool.stop(channel.streamId);
                }
                channel.request.soundId = -1;
                channel.request.streamId = -1;
                channel.streamId = -1;
            }
            sePool.release();
            sePool = null;
            for (int i = 0; i < seChannels.length; i++) {
                final SoundChannel channel = seChannels[i];
                channel.pool = null;
            }
            // While seSounds is null, playSe throws until loadSe runs again.
            seSounds = null;
        }
    }

    /**
     * ボイス破棄処理.
     */
    public final void releaseVoices() {
        // リソース破棄処理
        if (voicePool != null) {
            for (int i = 0; i < voiceChannels.length; i++) {
                final SoundChannel channel = voiceChannels[i];
                if (channel.streamId > 0) {
                    channel.pool.stop(channel.streamId);
                }
                channel.request.soundId = -1;
                channel.request.streamId = -1;
                channel.streamId = -1;
            }
            voicePool.release();
            voicePool = null;
            for (int i = 0; i < voiceChannels.length; i++) {
                final SoundChannel channel = voiceChannels[i];
                channel.pool = null;
            }
            voiceSounds = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only records completion, and resume acts on it. Completions from other players are
        // ignored.
        if (mp.equals(bgm.player)) {
            bgm.pendingSwitch = true;
        }
    }

}
