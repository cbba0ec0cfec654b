/*
 * Declares the sound operations the game calls through one front end, plus access to the
 * SoundPlayer that carries them out.
 */
package jp.co.calvotor.puyotsu.audio;

import jp.co.calvotor.puyotsu.app.SoundPlayer;

public interface AudioPresenter {
    void playSe(int SeIndex);
    void setTrack(int trackIndex);
    void pause();
    void resume();
    void initSounds();
    void setMuted(boolean muted);
    void reset();
    void onSelection(int select);
    void setVolume(int volume);
    SoundPlayer getPlayer();
}
