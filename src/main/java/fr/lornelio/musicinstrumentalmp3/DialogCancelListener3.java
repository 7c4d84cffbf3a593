/*
 * When the dialog it is attached to is cancelled, sets the activity's showingTrackInfo flag to
 * false and changes nothing else.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {

    final PlayerActivity activity;

    DialogCancelListener3(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
