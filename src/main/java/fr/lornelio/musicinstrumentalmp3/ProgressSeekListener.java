/*
 * Seeks the player while the user drags the progress bar and shows the dragged position as time
 * text.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio66122 activity;

    ProgressSeekListener(Audio66122 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code has fromUser false and is ignored, so updating the bar never
        // triggers a seek.
        if (fromUser && this.activity.audioService != null) {
            // The time text follows the drag even when another playlist is playing; only a seek
            // needs this playlist to be the one playing.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
