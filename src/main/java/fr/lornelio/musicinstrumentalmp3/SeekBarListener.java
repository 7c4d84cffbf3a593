/*
 * Handles seek bar drags. A user change seeks the player if this screen's track is playing and
 * always updates the time label; touch start and stop do nothing.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio66132 activity;

    SeekBarListener(Audio66132 audio66132) {
        this.activity = audio66132;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // z is the fromUser flag, so progress set from code, such as the periodic updater, causes
        // no seek.
        if (z && this.activity.audioService != null) {
            if (this.activity.isPlayingHere()) {
                this.activity.audioService.seekTo(i);
            }
            // The label follows the thumb even when no seek happens, e.g. while the playing track
            // belongs to another screen.
            this.activity.setCurrentTime(TimeFormatter.format(i));
        }
    }
}
