/*
 * On any button click, whatever the which value, clears showingTrackInfo just as a cancel does.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final Audio66143 activity;
	
	DialogClickListener(Audio66143 audio) {
		activity = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
