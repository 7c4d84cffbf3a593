/*
 * Sends user seek bar moves to the player service and shows the matching time label; the touch
 * start and stop callbacks are empty.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.SeekBar;

final class PlayerSeekListener175 implements SeekBar.OnSeekBarChangeListener {
    PlayerSeekListener175(Audio66175 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Apply progress updates only for user interaction while connected to the player service.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isServicePlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }

            // The label is updated whether or not the seek was sent, so it tracks the thumb;
            // seekTo and formatTime both get the raw progress value.
            Audio66175.showCurrentTime(this.activity, Audio66175.formatTime(progress));
        }
    }
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
    private final Audio66175 activity;
}
