/*
 * Clears Audio66145's showingTrackInfo flag whenever the dialog this listener is attached to is
 * cancelled.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class CancelListener3 implements DialogInterface.OnCancelListener {
	final Audio66145 activity;
	
	CancelListener3(Audio66145 audio) {
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
