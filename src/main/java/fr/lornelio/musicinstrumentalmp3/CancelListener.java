/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled, so the track info dialog
 * is no longer treated as open.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class CancelListener implements android.content.DialogInterface.OnCancelListener {
    final Audio66148 audio;

    CancelListener(Audio66148 owner) {
        audio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        audio.showingTrackInfo = false;
    }
}
