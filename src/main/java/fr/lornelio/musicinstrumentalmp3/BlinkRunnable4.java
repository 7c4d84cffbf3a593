package fr.lornelio.musicinstrumentalmp3;

final class BlinkRunnable4 implements Runnable {
	final Audio66147 activity;

	BlinkRunnable4(final Audio66147 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Each run flips the view between VISIBLE (0) and INVISIBLE (4), which makes it blink.
		if (this.activity.currentTimeView != null) {
			if (this.activity.interrupted) {
				this.activity.currentTimeView.setVisibility(0);
			} else {
				this.activity.currentTimeView.setVisibility(4);
			}
			this.activity.interrupted = (!this.activity.interrupted);
		}
	}
}
