/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled, so a cancelled dialog
 * counts as no longer showing.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

 final class DialogCancelListener4 implements DialogInterface.OnCancelListener {

    final Audio66207 activity;

    DialogCancelListener4(Audio66207 audio66207) {
        activity = audio66207;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.showingTrackInfo = false;
    }
}
