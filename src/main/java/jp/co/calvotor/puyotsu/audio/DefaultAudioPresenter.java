/*
 * Wraps a SoundController built from the SoundPaths sound effect and voice tables, and forwards
 * each AudioPresenter call to it. Some calls go to a differently named controller method:
 * setVolume calls playTrack, setTrack calls playVoice, pause calls stopBgm and resume calls
 * stopAll. initSounds adds the background tracks to the controller. The state and lastSelection
 * fields are touched only by onSelection and reset.
 */
package jp.co.calvotor.puyotsu.audio;

import android.content.Context;

import jp.co.calvotor.puyotsu.sound.SoundPaths;
import jp.co.calvotor.puyotsu.app.SoundPlayer;
import jp.co.calvotor.puyotsu.locallibrary.sound.SoundControl;
import jp.co.calvotor.puyotsu.locallibrary.sound.SoundController;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * <p>
 * サウンド操作の実装クラス
 * </p>
 * @see AudioPresenter
 */
public final class DefaultAudioPresenter implements AudioPresenter {
    /**
     * サウンド再生
     */
    private SoundControl player;

    /**
     * 現在の状態
     */
    private int state;

    /**
     * 選択項目位置
     */
    private int lastSelection;

    /**
     * コンストラクタ
     */
    public DefaultAudioPresenter(Context context) {
        this.player = new SoundController(context,
        		SoundPaths.sePaths, SoundPaths.seGroups,
        		SoundPaths.voiceIds, SoundPaths.voicePaths, SoundPaths.voiceIndexes);
    }

    @Override
    public final void initSounds() {
        // Registers bgm tracks 0 to 18 with their loop flags, so bgmPaths and bgmLoop need at
        // least 19 entries or this throws ArrayIndexOutOfBoundsException.
        for (int index = 0; index < 19; index++) {
        	player.setTrack(index, SoundPaths.bgmPaths[index], SoundPaths.bgmLoop[index]);
        }
    }

    @Override
    public final void onSelection(final int selection) {
        // Ignored while state is 3 or when selection equals lastSelection. For example, after
        // reset (both fields 0), selection 1 sets state 1, selection 0 does nothing, and values
        // other than 0 and 1 never change state.
        if (this.state != 3 && this.lastSelection != selection) {
            switch (selection) {
            case 0:
                this.state = 2;
                break;
            case 1:
                this.state = 1;
                break;
            }
        }
    }

    @Override
    public final void setMuted(final boolean muted) {
        this.player.setMuted(muted);
    }

    @Override
    public final SoundPlayer getPlayer() {
        return this.player;
    }

    @Override
    public final void setVolume(final int volume) {
        player.playTrack(volume);
    }

    @Override
    public final void reset() {
        this.state = 0;
        this.lastSelection = 0;
        // Starts the track whose index is the current turn state's display code.
        this.player.playTrack(Globals.turnState.getDisplayCode());
    }

    @Override
    public final void playSe(final int seNo) {
        // The group comes from voiceGroups indexed by seNo, so seNo must be a valid index into
        // that table.
        player.playSe(SoundPaths.voiceGroups[seNo], seNo);
    }

    @Override
    public final void pause() {
        player.stopBgm();
    }

    @Override
    public final void setTrack(final int track) {
        player.playVoice(track);
    }

    @Override
    public final void resume() {
        player.stopAll();
    }
}
