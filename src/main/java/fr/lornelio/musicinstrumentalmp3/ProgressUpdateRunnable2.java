/*
 * Moves the seek bar and the current-time label to the player's position, and reposts the
 * activity's seekUpdater every second while playback continues.
 */
package fr.lornelio.musicinstrumentalmp3;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio66132 activity;

    ProgressUpdateRunnable2(Audio66132 audio66132) {
        this.activity = audio66132;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the label shows "0:00" instead
                // of a formatted time.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // The loop ends on its own when the player is not playing, since the next run
                    // is posted only from here.
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
                }
            }
        }
    }
}
