/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast; it uses the
 * activity as the toast context.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
	final Audio66147 activity;

	TrackInfoErrorRunnable2(final Audio66147 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
