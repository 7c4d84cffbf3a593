/*
 * Resets showingTrackInfo to false when the track-info dialog is cancelled, so the activity stops
 * treating it as open.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class DismissCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio66126 activity;

    DismissCancelListenerAlt(Audio66126 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
