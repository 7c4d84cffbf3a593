/*
 * When the dialog it is attached to is cancelled, clears the activity's showingTrackInfo flag,
 * which the track info callbacks set before showDialog(2).
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio66143 activity;
	
	DialogCancelListener(Audio66143 audio) {
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
