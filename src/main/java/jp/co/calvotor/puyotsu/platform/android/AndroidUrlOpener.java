/*
 * Opens a URL through a view intent handled by another app, then closes the current activity.
 */
package jp.co.calvotor.puyotsu.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import jp.co.calvotor.puyotsu.listener.UrlHandler;

public final class AndroidUrlOpener implements UrlHandler {

    Activity activity;

    public AndroidUrlOpener(final Activity activity) {
        this.activity = activity;
    }

    /**
     * If parsing or starting the intent throws, the error is dropped and finish is skipped, so the
     * activity stays open.
     */
    @Override
    public final void handle(final String s) {
        try {
            final Uri parse = Uri.parse(s);
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, parse));
            try {
                Thread.sleep(100L);
            } catch (Exception ex) { }
            this.activity.finish();
        } catch (Exception ex2) { }
    }
}
