/*
 * When its dialog is cancelled and a track info task exists, cancels that task with interruption
 * allowed, runs the activity's two reset helpers and removes dialog 3; with no task, nothing
 * happens.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {

    final PlayerActivity activity;

    TaskCancelListener2(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            PlayerActivity.prepareTrackInfo(activity);
            PlayerActivity.resetTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
