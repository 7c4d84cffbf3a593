/*
 * Copies the player's position into the seek bar and time text, and reposts itself through
 * positionUpdater every second while the player is playing.
 */
package fr.lornelio.musicinstrumentalmp3;

final class ProgressUpdateRunnable implements Runnable {
    final Audio66126 activity;

    ProgressUpdateRunnable(Audio66126 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService == null) {
            return;
        }
        if (this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 is shown as 0:00 instead of being formatted.
            if (position != -1) {
                this.activity.seekBar.setProgress(position);
                Audio66126.showCurrentTime(this.activity, Audio66126.formatTime(position));
            } else {
                this.activity.seekBar.setProgress(position);
                Audio66126.showCurrentTime(this.activity, "0:00");
            }
            // Rescheduling stops once playback stops, so a paused or stopped player leaves the
            // last position on screen.
            if (this.activity.audioService.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000);
            }
        } else {
        }
    }
}
