/*
 * Any button click on its dialog sets the activity's showingTrackInfo flag to false, whichever
 * button index arrives.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

    final PlayerActivity activity;

    DialogOkListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
