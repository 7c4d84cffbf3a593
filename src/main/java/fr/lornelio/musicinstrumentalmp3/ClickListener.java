package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

/**
 * Clears the owner's showingTrackInfo flag when a button of the track info dialog is clicked.
 */
final class ClickListener implements android.content.DialogInterface.OnClickListener {
    final Audio66148 audio;

    ClickListener(Audio66148 owner) {
        audio = owner;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        audio.showingTrackInfo = false;
    }
}
