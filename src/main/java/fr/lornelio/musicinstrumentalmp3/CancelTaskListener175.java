/*
 * When the attached dialog is cancelled, cancels the activity's infoTask with cancel(true), calls
 * the task and item clearing helpers and removes dialog 3.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class CancelTaskListener175 implements DialogInterface.OnCancelListener {
    CancelTaskListener175(Audio66175 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task pending a cancel does nothing, so dialog 3 is not removed either.
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            Audio66175.clearTrackInfoTask(this.activity);
            Audio66175.clearTrackInfoItem(this.activity);
            this.activity.removeDialog(3);
        }
    }

    private final Audio66175 activity;
}
