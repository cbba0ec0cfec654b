/*
 * Callbacks for resume and pause, and for creating and preparing Android dialogs by integer id.
 */
package jp.co.calvotor.puyotsu.locallibrary.callback;

import android.app.Dialog;

public interface DialogHost {
    void onResume();

    void onPause();

    boolean actResumeMonthlySum();

    Dialog onCreateDialog(int id);

    void onPrepareDialog(int id, Dialog dialog);
}
