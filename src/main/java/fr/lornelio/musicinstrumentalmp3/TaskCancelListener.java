/*
 * When the loading dialog is cancelled, stops the pending track-info task, clears its references
 * and removes dialog 3.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio66132 activity;

    TaskCancelListener(Audio66132 audio66132) {
        this.activity = audio66132;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // Does nothing when no task is pending. cancel(true) allows the running worker thread to
        // be interrupted.
        if (this.activity.loadTask != null) {
            this.activity.loadTask.cancel(true);
            this.activity.loadTask = null;
            this.activity.gettingTrackInfo = null;
            this.activity.removeDialog(3);
        }
    }
}
