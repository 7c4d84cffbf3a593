/*
 * Clears the activity's showingTrackInfo flag when the attached dialog is cancelled, matching what
 * the OK click listener does.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class CancelDismissListener175 implements DialogInterface.OnCancelListener {
    CancelDismissListener175(Audio66175 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }

    private final Audio66175 activity;
}
