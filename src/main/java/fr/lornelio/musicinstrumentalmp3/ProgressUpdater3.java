/*
 * Copies the service's position into an Audio66207 seek bar and its time text, then reposts itself
 * every second while playing. The loop therefore ends by itself when playback stops, or when the
 * service or seek bar is null.
 */
package fr.lornelio.musicinstrumentalmp3;

 final class ProgressUpdater3 implements Runnable {

    final Audio66207 activity;

    ProgressUpdater3(Audio66207 audio66207) {
        activity = audio66207;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int curSeek = activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the text shows "0:00".
                if (curSeek != -1) {
                    activity.seekBar.setProgress(curSeek);
                    activity.setCurrentTimeText(TimeFormatter.format(curSeek));
                } else {
                    activity.seekBar.setProgress(curSeek);
                    activity.setCurrentTimeText("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                }
            }
        }
    }
}
