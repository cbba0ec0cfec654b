/*
 * Pairs a pending SoundRequest, initially empty with ids -1, with the pool and stream it last
 * played on.
 */
package jp.co.calvotor.puyotsu.locallibrary.sound;

import android.media.SoundPool;

class SoundChannel {
    SoundPool pool;

    final SoundManager owner;

    SoundRequest request;
    int streamId;

    SoundChannel(SoundManager owner) {
        this.owner = owner;

        request = new SoundRequest(owner, -1, -1, 0, 0);
    }
}
