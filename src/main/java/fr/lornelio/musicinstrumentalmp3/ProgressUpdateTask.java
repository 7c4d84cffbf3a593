/*
 * Copies the service's playback position to the progress bar and time label, then posts
 * activity.progressUpdater on the bar again after 1000 ms while playing, so the chain stops once
 * playback does.
 */
package fr.lornelio.musicinstrumentalmp3;

final class ProgressUpdateTask implements Runnable {
	final Audio66143 activity;
	
	ProgressUpdateTask(Audio66143 audio) {
		activity = audio;
	}

	@Override
	public final void run() {
		if (activity.audioService == null) {
			return;
		}
		if (activity.progressBar != null) {
			int i = activity.audioService.getPosition();
			// A position of -1 shows as 0:00 on the label.
			if (i != -1) {
				activity.progressBar.setProgress(i);
				Audio66143.showCurrentTime(activity, Audio66143.formatTime(i));
			} else {
				activity.progressBar.setProgress(i);
				Audio66143.showCurrentTime(activity, "0:00");
			}
			// Keep updating once a second while playing
			if (activity.audioService.isPlaying()) {
				activity.progressBar.postDelayed(activity.progressUpdater, 1000L);
			}
			return;
		}
	}
}
