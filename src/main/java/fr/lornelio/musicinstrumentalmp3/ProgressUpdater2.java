/*
 * Updates the seek bar and time label from the service position, and reposts itself each second
 * while playing so the updates stop when playback pauses or ends.
 */
package fr.lornelio.musicinstrumentalmp3;

final class ProgressUpdater2 implements Runnable {
    final Audio66148 audio;

    ProgressUpdater2(Audio66148 owner) {
        audio = owner;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int i = audio.audioService.getPosition();
                // A -1 position is passed to the bar unchanged and the label falls back to "0:00".
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(TimeFormatter.format(i));
                } else {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                // Keep refreshing once per second while playback runs
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
            } else {
                Audio66148 audio1 = audio;
                return;
            }
        }
    }
}
