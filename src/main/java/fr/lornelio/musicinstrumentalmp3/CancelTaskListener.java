package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class CancelTaskListener implements android.content.DialogInterface.OnCancelListener {
    final Audio66148 audio;

    CancelTaskListener(Audio66148 owner) {
        audio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // With no track task this does nothing; otherwise the task is cancelled with interruption
        // allowed before dialog 3 is removed.
        if (audio.trackTask != null) {
            audio.trackTask.cancel(true);
            Audio66148.access$5100(audio);
            Audio66148.access$4400(audio);
            audio.removeDialog(3);
        }
    }
}
