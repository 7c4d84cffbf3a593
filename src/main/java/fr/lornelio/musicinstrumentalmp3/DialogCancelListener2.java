/*
 * When the attached dialog is cancelled, for example with the back key, clears the Audio66147
 * showingTrackInfo flag.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio66147 activity;

	DialogCancelListener2(final Audio66147 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		this.activity.showingTrackInfo = false;
	}
}
