package fr.lornelio.musicinstrumentalmp3;

import android.view.View;

final class VisibilityBlinkTaskAlt implements Runnable {
	final Audio66145 activity;
	
	VisibilityBlinkTaskAlt(Audio66145 audio) {
		activity = audio;
	}

	@Override
	public final void run() {
		if (activity.timeCurrentView == null) {
			return;
		}
		if (activity.timeShownNext) {
			// INVISIBLE keeps layout space; the flag is then inverted so repeated runs alternate.
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		} else {
			activity.timeCurrentView.setVisibility(View.INVISIBLE);
		}
		activity.timeShownNext = !activity.timeShownNext;
	}
}
