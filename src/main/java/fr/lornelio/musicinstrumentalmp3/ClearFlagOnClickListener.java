/*
 * Dialog button handler for Audio66185 that sets showingTrackInfo to false whichever button is
 * pressed. The which argument is ignored.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio66185 owner;

    ClearFlagOnClickListener(Audio66185 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.showingTrackInfo = false;
    }
}
