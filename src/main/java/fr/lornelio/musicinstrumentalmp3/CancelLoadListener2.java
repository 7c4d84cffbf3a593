/*
 * When a dialog is cancelled, stops an Audio66147 fetch that is running, with interruption, resets
 * track info and removes dialog 3.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
	final Audio66147 activity;

	CancelLoadListener2(final Audio66147 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Without a fetch task nothing happens at all, and dialog 3 stays in place.
		if (this.activity.fetchTask != null) {
			this.activity.fetchTask.cancel(true);
			Audio66147.updateTrackInfoDialog(this.activity);
			Audio66147.clearTrackInfo(this.activity);
			this.activity.removeDialog(3);
		}
	}
}
