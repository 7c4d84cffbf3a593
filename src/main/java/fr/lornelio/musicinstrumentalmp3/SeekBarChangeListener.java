package fr.lornelio.musicinstrumentalmp3;

import android.widget.SeekBar;

/**
 * Handles user interaction with the seek bar.
 * Updates the audio position when the user drags the seek bar and shows
 * the selected position as text.
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    final Audio66146 activity;

    SeekBarChangeListener(Audio66146 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act. Programmatic setProgress calls arrive with fromUser false and are
        // ignored, so updating the bar never triggers a seek.
        if (fromUser && activity.audioService != null) {
            if (activity.isCurrentPlaylistPlaying()) {
                activity.audioService.seekTo(progress);
            }
            // The time text follows the thumb even when no seek is sent because another playlist
            // is playing.
            final String timeText = Audio66146.formatTime(progress);
            Audio66146.showCurrentTime(activity, timeText);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
