/*
 * Dialog cancel handler for Audio66185. It cancels the owner's infoTask with interruption allowed,
 * refreshes and resets track-info state, then removes dialog 3. If infoTask is null, it does
 * nothing.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio66185 owner;

    CancelTaskOnCancelListener(Audio66185 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.owner.infoTask != null) {
            this.owner.infoTask.cancel(true);
            Audio66185.refreshTrackInfoDialog(this.owner);
            Audio66185.resetTrackInfo(this.owner);
            this.owner.removeDialog(3);
        }
    }
}
