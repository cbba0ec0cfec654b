/*
 * Holds the parameters of one sound play, either as a loaded template or as a channel's pending
 * request; streamId -1 means nothing is pending.
 */
package jp.co.calvotor.puyotsu.locallibrary.sound;

final class SoundRequest {
    final SoundManager owner;

    int soundId;
    int streamId;

    float leftVolume;
    float rightVolume;

    int priority;
    int loop;

    float rate;

    public SoundRequest(SoundManager owner, int soundId, int streamId, int priority, int loop) {

        this.owner = owner;

        setParams(soundId, streamId, 1.0F, 1.0F, priority, loop, 1.0F, false);
    }

    public final void setParams(int soundId, int streamId, float leftVolume,
            float rightVolume, int priority, int loop, float rate, boolean different) {
        // With different true, a request whose priority is below that of a still-pending one is
        // dropped. For example, pending priority 2 blocks priority 1 but not 2 or 3.
        if (this.streamId != -1) {
            if (different && priority < this.priority) {
                return;
            }
        }

        this.soundId = soundId;
        this.streamId = streamId;

        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;

        this.priority = priority;

        this.loop = loop;

        this.rate = rate;
    }

}
