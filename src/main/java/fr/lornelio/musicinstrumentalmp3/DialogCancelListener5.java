/*
 * Cancels Audio66145's running track info task, allowing interruption, and clears both the task
 * and its pending item.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" progress dialog stops the lookup.
 */
final class DialogCancelListener5 implements DialogInterface.OnCancelListener {
	final Audio66145 activity;
	
	DialogCancelListener5(Audio66145 audio) {
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// A null task means no lookup is running, so the cancel does nothing and dialog 3 is left
		// alone.
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.pendingTrackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}
