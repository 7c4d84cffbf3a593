/*
 * Clears the activity's showingTrackInfo flag when the track-info dialog is cancelled, so it no
 * longer counts as shown.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio66122 activity;

    DismissCancelListener(Audio66122 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
