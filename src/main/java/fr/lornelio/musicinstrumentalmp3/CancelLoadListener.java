/*
 * When the loading dialog is cancelled, cancels the running track-info task, clears the task and
 * pending item, and removes dialog 3; with no task running it does nothing.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio66122 activity;

    CancelLoadListener(Audio66122 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.currentTask != null) {
            this.activity.currentTask.cancel(true);
            this.activity.currentTask = null;
            this.activity.trackInfoItem = null;
            this.activity.removeDialog(3);
        }
    }
}
