/*
 * Handles a button click on the track-info dialog by clearing showingTrackInfo, the same flag the
 * cancel listener clears, whichever button was pressed.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
    final Audio66132 activity;

    DismissClickListener2(Audio66132 audio66132) {
        this.activity = audio66132;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.showingTrackInfo = false;
    }
}
