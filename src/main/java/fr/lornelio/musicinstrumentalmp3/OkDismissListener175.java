/*
 * Clears the activity's showingTrackInfo flag when the attached dialog button is clicked; which
 * button was pressed is not checked.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class OkDismissListener175 implements DialogInterface.OnClickListener {
    OkDismissListener175(Audio66175 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }

    private final Audio66175 activity;
}
