/*
 * Resets showingTrackInfo to false on any button click in the track-info dialog, regardless of
 * which button was pressed.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class DismissClickListenerAlt implements android.content.DialogInterface.OnClickListener {
    final Audio66126 activity;

    DismissClickListenerAlt(Audio66126 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
