/*
 * When any button of the attached dialog is clicked, clears the Audio66147 showingTrackInfo flag;
 * which button does not matter.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
	final Audio66147 activity;

	DialogClickListener2(final Audio66147 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.activity.showingTrackInfo = false;
	}
}
