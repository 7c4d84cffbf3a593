/*
 * Refreshes the seek bar and the current-time text from the audio service's position, then reposts
 * activity.progressUpdater one second later for as long as the service reports playing.
 */
package fr.lornelio.musicinstrumentalmp3;

final class ProgressUpdateRunnable4 implements Runnable {
    final Audio66165 activity;

    ProgressUpdateRunnable4(Audio66165 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int position = activity.audioService.getPosition();
                // -1 means no position; the bar still receives -1, but the text shows 0:00 instead
                // of a formatted time.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    final String timeText = Audio66165.formatTime(position);
                    Audio66165.setCurrentTime(activity, timeText);
                } else {
                    activity.seekBar.setProgress(position);
                    Audio66165.setCurrentTime(activity, "0:00");
                }
                // Once playback stops no repost happens, so the loop ends until something posts it
                // again.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar, nothing is updated or reposted.
                Audio66165.isVerboseSeek();
            }
        }
    }
}
