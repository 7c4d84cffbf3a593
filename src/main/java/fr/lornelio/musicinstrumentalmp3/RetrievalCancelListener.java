/*
 * On cancel of the retrieval dialog, calls cancel(true) on the running trackInfoTask, clears the
 * task and item references and removes dialog 3; with no task set it does nothing.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class RetrievalCancelListener implements DialogInterface.OnCancelListener {
	final Audio66143 activity;
	
	RetrievalCancelListener(Audio66143 audio) {
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.trackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}
