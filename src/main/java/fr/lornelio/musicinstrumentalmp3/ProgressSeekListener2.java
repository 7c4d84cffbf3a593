/*
 * Seek bar listener for Audio66185. A user drag updates the time text, and seeks the service only
 * while a playlist is playing. Changes made in code arrive with fromUser false and are ignored, so
 * setProgress calls never trigger seeks. The touch start and stop callbacks do nothing.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio66185 owner;

    ProgressSeekListener2(Audio66185 owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.owner.audioService != null) {
            if (this.owner.isPlayingPlaylist()) {
                this.owner.audioService.seekTo(progress);
            }
            Audio66185.setCurrentTimeText(this.owner, Audio66185.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
