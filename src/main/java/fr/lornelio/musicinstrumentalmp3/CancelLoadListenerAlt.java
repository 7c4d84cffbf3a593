/*
 * When the loading dialog is cancelled, cancels the running track-info load, clears its task and
 * item through the activity's static helpers, and removes dialog 3; without a task it does
 * nothing.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class CancelLoadListenerAlt implements DialogInterface.OnCancelListener {
    final Audio66126 activity;

    CancelLoadListenerAlt(Audio66126 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.infoLoadTask != null) {
            this.activity.infoLoadTask.cancel(true);
            Audio66126.clearTrackInfoTask(this.activity);
            Audio66126.clearTrackInfoItem(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
