package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

 final class TaskCancelListener3 implements DialogInterface.OnCancelListener {

    final Audio66207 activity;

    TaskCancelListener3(Audio66207 audio66207) {
        activity = audio66207;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Without a task nothing is done. cancel(true) lets AsyncTask interrupt the worker thread;
        // the task and the pending item are cleared and dialog 3 closes.
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingTrackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
