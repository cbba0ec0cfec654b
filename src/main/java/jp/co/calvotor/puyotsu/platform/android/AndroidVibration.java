/*
 * Drives the device vibrator behind an on/off switch that starts enabled.
 */
package jp.co.calvotor.puyotsu.platform.android;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import jp.co.calvotor.puyotsu.listener.Toggle;

public final class AndroidVibration implements Toggle {
    private Activity activity;
    private boolean enabled;

    public AndroidVibration(final Activity activity) {
        this.enabled = true;
        this.activity = activity;
    }

    /**
     * Vibrates for one second per call and does nothing while disabled.
     */
    @Override
    public final void activate() {
        if (this.enabled) {
            ((Vibrator)this.activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000L);
        }
    }

    /**
     * Disabling also cancels a vibration already running; enabling only sets the flag.
     */
    @Override
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            ((Vibrator)this.activity.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        }
    }
}
