package fr.lornelio.musicinstrumentalmp3;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
	final Audio66147 activity;

	BlinkRunnable4(final Audio66147 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Each run flips the view between VISIBLE and INVISIBLE, which makes it blink.
		if (this.activity.currentTimeView != null) {
			if (this.activity.interrupted) {
				this.activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			this.activity.interrupted = (!this.activity.interrupted);
		}
	}
}
