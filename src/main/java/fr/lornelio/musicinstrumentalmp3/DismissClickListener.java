/*
 * Clears the activity's showingTrackInfo flag when any button of the track-info dialog is clicked,
 * whatever its which value.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class DismissClickListener implements android.content.DialogInterface.OnClickListener {
    final Audio66122 activity;

    DismissClickListener(Audio66122 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
