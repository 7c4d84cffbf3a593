/*
 * When the track-info dialog is cancelled, clears the activity's showingTrackInfo flag so the
 * dialog is not treated as open.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
    final Audio66132 activity;

    CancelDialogListener(Audio66132 audio66132) {
        this.activity = audio66132;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
