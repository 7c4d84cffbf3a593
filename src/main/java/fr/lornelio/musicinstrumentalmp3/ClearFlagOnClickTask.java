/*
 * Dialog button handler for Audio66205 that sets showingTrackInfo to false whichever button is
 * pressed. The which argument is ignored.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class ClearFlagOnClickTask implements DialogInterface.OnClickListener {
    final Audio66205 owner;

    ClearFlagOnClickTask(Audio66205 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.showingTrackInfo = false;
    }
}
