/*
 * Cancels the owner's pending track-info load when the progress dialog is cancelled.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class CancelTaskListener implements android.content.DialogInterface.OnCancelListener {
    final Audio66148 audio;

    CancelTaskListener(Audio66148 owner) {
        audio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // Acts only if a load is running: cancels it with interruption, drops the task and pending
        // item, and removes dialog 3.
        if (audio.loadTask != null) {
            audio.loadTask.cancel(true);
            audio.loadTask = null;
            audio.trackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
