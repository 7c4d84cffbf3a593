/*
 * Any button click on its dialog sets showingTrackInfo to false, as the cancel listener does,
 * whatever the which argument is.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class DialogOkListenerAlt implements DialogInterface.OnClickListener {
    final Audio66165 activity;

    DialogOkListenerAlt(Audio66165 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
