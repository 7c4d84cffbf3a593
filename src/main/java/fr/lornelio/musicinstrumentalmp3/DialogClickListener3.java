/*
 * Clears showingTrackInfo on any click in a dialog; which is ignored, so every button has the same
 * effect.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

 final class DialogClickListener3 implements DialogInterface.OnClickListener {

    final Audio66207 activity;

    DialogClickListener3(Audio66207 audio66207) {
        activity = audio66207;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.showingTrackInfo = false;
    }
}
