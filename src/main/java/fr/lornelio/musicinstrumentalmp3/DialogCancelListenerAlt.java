/*
 * When its dialog is cancelled, sets showingTrackInfo to false, undoing the true that the
 * Audio66165 track info callbacks set before showDialog(2).
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class DialogCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio66165 activity;

    DialogCancelListenerAlt(Audio66165 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
