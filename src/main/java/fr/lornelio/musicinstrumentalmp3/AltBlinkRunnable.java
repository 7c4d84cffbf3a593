package fr.lornelio.musicinstrumentalmp3;

final class AltBlinkRunnable implements Runnable {
	final Audio66148 activity;

	AltBlinkRunnable(final Audio66148 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Each run toggles between VISIBLE (0) and INVISIBLE (4), so repeated runs make the view
		// blink.
		if (this.activity.currentTimeView != null) {
			if (this.activity.timeShownNext) {
				this.activity.currentTimeView.setVisibility(0);
			} else {
				this.activity.currentTimeView.setVisibility(4);
			}
			this.activity.timeShownNext = (!this.activity.timeShownNext);
		}
	}
}
