/*
 * Cancelling its dialog stops a pending trackInfoTask with interruption allowed, clears the task
 * and the item being fetched, then removes dialog 3; with no task, nothing happens.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class TaskCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio66165 activity;

    TaskCancelListenerAlt(Audio66165 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio66165.clearTrackInfoTask(activity);
            Audio66165.clearGettingTrackInfoItem(activity);
            activity.removeDialog(3);
        }
    }
}
