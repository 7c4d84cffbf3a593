/*
 * Copies the playback service's position into the seek bar and elapsed-time text. While the
 * service is playing, it posts the activity's seekUpdater again after 1000 ms.
 */
package fr.lornelio.musicinstrumentalmp3;

final class ProgressUpdateRunnable3 implements Runnable {
	final Audio66147 activity;

	ProgressUpdateRunnable3(final Audio66147 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// With no service bound there is nothing to read, and nothing is rescheduled.
		if (this.activity.audioService == null) {
			return;
		}
		if (this.activity.seekBar != null) {
			final int position = this.activity.audioService.getPosition();
			// A position of -1 is shown as 0:00, while the bar itself receives -1.
			if (position != -1) {
				this.activity.seekBar.setProgress(position);
				Audio66147.showCurrentTime(this.activity, Audio66147.formatTime(position));
			} else {
				this.activity.seekBar.setProgress(position);
				Audio66147.showCurrentTime(this.activity, "0:00");
			}
			// Once playback stops, this code schedules no further update.
			if (this.activity.audioService.isPlaying()) {
				this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
			}
		} else {
			// Without a seek bar, only the shared UI refresh runs.
			Audio66147.refreshPlaybackUi();
		}
	}
}
