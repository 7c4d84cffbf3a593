/*
 * Updates the seek bar and current-time label from the playback position, and reposts itself every
 * second while playback continues.
 */
package fr.lornelio.musicinstrumentalmp3;

final class ProgressRunnable implements Runnable {
    final Audio66159 audio;

    ProgressRunnable(Audio66159 owner) {
        audio = owner;
    }

    @Override
    public final void run() {
            if (audio.audioService != null) {
                if (audio.seekBar != null) {
                    int i = audio.audioService.getCurrentPosition();
                    // A position of -1 is written to the bar as is, while the label shows "0:00".
                    if (i != -1) {
                        audio.seekBar.setProgress(i);
                        Audio66159.showCurrentTime(audio, Audio66159.formatTime(i));
                    } else {
                        audio.seekBar.setProgress(i);
                        Audio66159.showCurrentTime(audio, "0:00");
                    }
                    // Keep refreshing once per second while playback runs
                    if (audio.audioService.isPlaying())
                        audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
                } else {
                    // Without a seek bar nothing is updated and the updates stop; without a
                    // service they stop as well.
                    Audio66159 audio1 = audio;
                    return;
                }
            }
    }
}
