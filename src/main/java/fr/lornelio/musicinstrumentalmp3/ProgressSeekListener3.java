/*
 * Handles user drags on an Audio66207 seek bar. The service seeks only while the activity's
 * playlist is playing, and the current-time text follows the drag either way.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.SeekBar;

 final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {

    final Audio66207 activity;

    ProgressSeekListener3(Audio66207 audio66207) {
        activity = audio66207;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls made in code arrive with fromUser false and are skipped.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBarId) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBarId) {
    }
}
