package fr.lornelio.musicinstrumentalmp3;

/**
 * Copies the service position into the seek bar and time label. While the service plays, it
 * reschedules itself about once a second.
 */
final class ProgressUpdater175 implements Runnable {
    ProgressUpdater175(Audio66175 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                if (position != -1) { // Audio position is ready
                    this.activity.seekBar.setProgress(position);
                    Audio66175.showCurrentTime(this.activity, Audio66175.formatTime(position));
                } else { // Audio position is unavailable, reset seek bar and audio position
                    // The seek bar receives -1 here, while the label shows "0:00" regardless.
                    this.activity.seekBar.setProgress(position);
                    Audio66175.showCurrentTime(this.activity, "0:00");
                }

                // Schedule the next update only while the service remains playing.
                if (this.activity.audioService.isPlaying()) {
                    // Reposts the activity's seekBarUpdater. Once playback stops, updates end
                    // until something posts it again.
                    this.activity.seekBar.postDelayed(this.activity.seekBarUpdater, 1000L);
                }
            } else {
                // Without a seek bar, it refreshes the playback views instead and does not
                // reschedule.
            }
        }
    }

    final Audio66175 activity;
}
