/*
 * Turns user drags on the progress bar into player seeks and mirrors the dragged position in the
 * time text.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio66126 activity;

    ProgressSeekListenerAlt(Audio66126 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser filters out progress the updater sets, so only a real drag can seek.
        if (fromUser && this.activity.audioService != null) {
            // Seeking needs this playlist to be active, but the time text updates either way.
            if (this.activity.isPlaylistActive()) {
                this.activity.audioService.seekTo(progress);
            }
            Audio66126.showCurrentTime(this.activity, Audio66126.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
