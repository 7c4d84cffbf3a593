/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained, leaving the
 * task and item fields unchanged.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.Toast;

final class TrackInfoErrorTask2 implements Runnable {
	final Audio66143 activity;
	
	TrackInfoErrorTask2(Audio66143 audio) {
		activity = audio;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
