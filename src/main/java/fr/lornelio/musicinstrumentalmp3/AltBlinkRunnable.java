package fr.lornelio.musicinstrumentalmp3;

import android.view.View;

final class AltBlinkRunnable implements Runnable {
	final Audio66148 activity;

	AltBlinkRunnable(final Audio66148 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Each run toggles between VISIBLE and INVISIBLE, so repeated runs make the view
		// blink.
		if (this.activity.currentTimeView != null) {
			if (this.activity.timeShownNext) {
				this.activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			this.activity.timeShownNext = !this.activity.timeShownNext;
		}
	}
}
