package jp.co.calvotor.puyotsu.locallibrary.sound;

import jp.co.calvotor.puyotsu.app.SoundPlayer;

/**
 * In SoundController, track numbers must be 0 to 18 and SE channels 0 to 2. Sound and voice
 * numbers index the loaded asset lists.
 */
public interface SoundControl extends SoundPlayer {
    /**
     * 指定トラックを再生.
     * @param pTrack 再生させるトラック
     */
    void playTrack(int pTrack);

    /**
     * 指定チャンネルで指定サウンドを再生.
     * @param pChannel 再生するチャンネル
     * @param pSound 再生するSoundResourceID
     */
    void playSe(int pChannel, int pSound);

    /**
     * トラックの設定用メソッド.
     * @param pTrack 設定対象トラック
     * @param pAsset アセット名
     * @param loop ループ再生の有無
     */
    void setTrack(int pTrack, Object pAsset, boolean loop);

    /**
     * ミュート設定用メソッド.
     * @param mute trueの場合ミュートする
     */
    void setMuted(boolean mute);

    /**
     * ボイスを再生.
     * @param pVoice 再生するボイスのリソースID
     */
    void playVoice(int pVoice);

    /**
     * 全サウンドを停止.
     */
    void stopAll();

    /**
     * BGMの停止.
     */
    void stopBgm();

}
