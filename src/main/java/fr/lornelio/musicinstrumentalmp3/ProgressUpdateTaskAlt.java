/*
 * Copies the service's playback position to the seek bar and time label, then posts
 * activity.progressUpdater again after 1000 ms while playing, so the chain stops once playback
 * does.
 */
package fr.lornelio.musicinstrumentalmp3;

final class ProgressUpdateTaskAlt implements Runnable {
	final Audio66145 activity;
	
	ProgressUpdateTaskAlt(Audio66145 audio) {
		activity = audio;
	}

	@Override
	public final void run() {
		if (activity.audioService == null) {
			return;
		}
		if (activity.seekBar != null) {
			int i = activity.audioService.getPosition();
			// A position of -1 shows as 0:00 on the label.
			if (i != -1) {
				activity.seekBar.setProgress(i);
				activity.setCurrentTime(TimeFormatter.format(i));
			} else {
				activity.seekBar.setProgress(i);
				activity.setCurrentTime("0:00");
			}
			// Keep updating once a second while playing
			if (activity.audioService.isPlaying()) {
				activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
			}
			return;
		}
	}
}
