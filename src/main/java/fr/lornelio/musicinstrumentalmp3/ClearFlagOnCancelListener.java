/*
 * Dialog cancel handler for Audio66185 that only sets showingTrackInfo to false. It stops no task
 * and removes no dialog.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio66185 owner;

    ClearFlagOnCancelListener(Audio66185 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.showingTrackInfo = false;
    }
}
