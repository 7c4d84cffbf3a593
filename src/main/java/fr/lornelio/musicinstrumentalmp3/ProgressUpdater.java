/*
 * Moves the activity's seek bar and current-time text to the service's playback position, then
 * schedules itself again every second while audio plays.
 */
package fr.lornelio.musicinstrumentalmp3;

final class ProgressUpdater implements Runnable {

    /**
     * The Audio66122.
     */
    final Audio66122 activity;

    /**
     * Creates a new ProgressUpdater.
     * @param theActivity The Audio66122.
     */
    ProgressUpdater(Audio66122 theActivity) {
        activity = theActivity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();

                // A position of -1 still goes to setProgress, but the text shows 0:00 instead of a
                // formatted time.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText("0:00");
                }

                // Once playback stops, nothing is reposted, so the updates end until something
                // posts positionUpdater again.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000);
                }
            }
        }
    }
}
