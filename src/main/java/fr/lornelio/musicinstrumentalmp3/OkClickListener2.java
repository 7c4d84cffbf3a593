/*
 * Clears the screen's showingTrackInfo flag when any button of the dialog this listener is
 * attached to is clicked.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class OkClickListener2 implements DialogInterface.OnClickListener {
	final Audio66145 activity;
	
	OkClickListener2(Audio66145 audio) {
		activity = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
