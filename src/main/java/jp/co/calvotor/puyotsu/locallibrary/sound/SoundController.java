/*
 * Implements SoundControl as a facade over one SoundManager. It keeps the asset names, priorities
 * and loop counts it was built with, so reload can rebuild the sound pools after destroy. Track
 * slots map an index to an asset name and a loop flag. playTrack hands a slot to SoundManager,
 * which only queues the request until its resume starts playback. currentTrack remembers the last
 * requested slot, with -1 meaning none.
 */
package jp.co.calvotor.puyotsu.locallibrary.sound;

import android.content.Context;

public class SoundController implements SoundControl {
	private static final String TAG = SoundController.class.getName();
	
	private SoundManager soundManager;

	private String[] seFileNames;
	private int[] sePriorities;
	private int[] seLoops;

	private String[] voiceFileNames;
	private int[] voicePriorities;

	private String[][] trackNames;
	private boolean[] trackLoops;
	
	private int currentTrack;
	
    /**
     * コンストラクタ.
     * @param context 実行可能なコンテキスト
     * @param seAssetNames SEアセット取得のためのリソース名配列
     * @param sePriorities SEの優先度
     * @param seLoops SE再生時のループ回数
     * @param voiceAssetNames ボイスアセット取得のためのリソース名配列
     * @param voicePriorities ボイスの優先度
     */
	public SoundController(final Context context, final String[] seAssetNames, final int[] sePriorities, final int[] seLoops,
	                       final String[] voiceAssetNames, final int[] voicePriorities) {
	    final SoundManager mgr = new SoundManager(context);
		soundManager = mgr;
		
		if(seAssetNames == null) {
		    seFileNames = null;
		    this.sePriorities = null;
		    this.seLoops = null;
		} else {
		    seFileNames = seAssetNames;
		    this.sePriorities = sePriorities;
		    this.seLoops = seLoops;
		    
		    mgr.loadSe(this.seFileNames, this.sePriorities, this.seLoops);
	    }
	    
		if(voiceAssetNames == null) {
		    voiceFileNames = null;
		    this.voicePriorities = null;
		} else {
		    voiceFileNames = voiceAssetNames;
		    this.voicePriorities = voicePriorities;   
		    
		    mgr.loadVoices(this.voiceFileNames, this.voicePriorities);
	    }
		
	    // There are nineteen track slots, each holding a current and a follow-up asset name. An
	    // index outside 0..18 throws ArrayIndexOutOfBoundsException in setTrack and playTrack.
	    trackNames = new String[19][];
	    trackLoops = new boolean[19];
	    for (int i = 0; i < 19; i++) {
	        trackNames[i] = new String[2];
	    }
	    currentTrack = -1;
	}
	
    @Override
    public final void resume() {
        soundManager.resume();
    }
	
    /**
     * 全サウンドを停止する.
     */
    @Override
    public final void stopAll() {
        stopBgm();
        soundManager.stopSe();
        soundManager.stopVoices();
    }
	
    @Override
    public final void playTrack(int track) {
        // Requesting the same slot again does nothing while isBgmPlaying is true. Once the manager
        // reports stopped, or after stopBgm resets currentTrack, the slot is queued again.
        if(currentTrack != track || !soundManager.isBgmPlaying()) {
            currentTrack = track;
            if (trackNames[track][1] != null) {
                soundManager.playBgm(trackNames[track][0], trackNames[track][1], trackLoops[track]);
            } else {
                soundManager.playBgm(trackNames[track][0], trackLoops[track]);
            }
        }
    }

    @Override
    public final void playSe(int channel, int sound) {
        soundManager.playSe(channel, sound);
    }

    @Override
    public final void setTrack(int track, Object asset, boolean loop) {
        if (asset == null) {
            trackNames[track][0] = null;
            trackNames[track][1] = null;
            trackLoops[track] = false;
        } else {
            // asset must be a String or the cast throws ClassCastException. Setting a slot always
            // clears its follow-up name.
            trackNames[track][0] = (String)asset;
            trackNames[track][1] = null;
            trackLoops[track] = loop;
        }
    }

    @Override
    public final void setMuted(boolean muted) {
        soundManager.setMuted(muted);
    }

    @Override
    public final void playVoice(int voice) {
        soundManager.playVoice(voice);
    }

    @Override
    public final void destroy() {
        // suspend stops the music but keeps the queue and playingTrack, so reload followed by
        // resume can restart the same music. The first resume after this only clears the suspended
        // flag.
        soundManager.suspend();
        soundManager.stopBgm(false);
        soundManager.stopSe();
        soundManager.stopVoices();
        soundManager.releaseSe();
        soundManager.releaseVoices();
    }
    
    @Override
    public final void release() {
        // Unlike destroy, this clears the music queue, so reload restarts nothing.
        soundManager.stopBgm(true);
        soundManager.stopSe();
        soundManager.stopVoices();
        soundManager.releaseSe();
        soundManager.releaseVoices();
    }
    
    @Override
    public final void reload() {
        if (seFileNames != null) {
            soundManager.loadSe(this.seFileNames, this.sePriorities, this.seLoops);
        }
        if (voiceFileNames != null) {
            soundManager.loadVoices(this.voiceFileNames, this.voicePriorities);
        }
        // Requeues the music that was playing before destroy; it starts on a later resume.
        soundManager.playQueued();
    }
    @Override
    public final void stopBgm() {
        soundManager.stopBgm(true);
        // Forgetting the slot lets the next playTrack with the same index restart it.
        currentTrack = -1;
    }    
}
