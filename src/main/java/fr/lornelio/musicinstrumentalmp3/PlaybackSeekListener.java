/*
 * Turns user drags on an Audio66205 seek bar into seeks and time-label updates. Progress changes
 * not made by the user are ignored.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.SeekBar;

 final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio66205 activity;

    PlaybackSeekListener(Audio66205 audio66205) {
        activity = audio66205;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // The service seeks only when the activity's playlist is the one playing, yet the
            // labels update in both cases.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.updateProgressTimeTextViews(Audio66205.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBarId) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBarId) {
    }
}
