/*
 * When the dialog is cancelled, it cancels the owner's infoTask with interruption allowed,
 * refreshes and resets the track-info state, and removes dialog 3. If no task is set, cancelling
 * does nothing here.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class CancelMetadataOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio66205 owner;

    CancelMetadataOnCancelListener(Audio66205 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.owner.infoTask != null) {
            this.owner.infoTask.cancel(true);
            Audio66205.refreshTrackInfoDialog(this.owner);
            Audio66205.resetTrackInfo(this.owner);
            this.owner.removeDialog(3);
        }
    }
}
