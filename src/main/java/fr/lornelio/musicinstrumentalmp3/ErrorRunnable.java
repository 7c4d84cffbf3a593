/*
 * Removes Audio66145's dialog 3 and shows the unable-to-get-track-info message as a long toast.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.Toast;

final class ErrorRunnable implements Runnable {
	final Audio66145 activity;
	
	ErrorRunnable(Audio66145 audio) {
		activity = audio;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
