/*
 * Turns user drags of the seek bar into seekTo calls on the bound audio service when this screen's
 * playlist is the one playing, and shows the dragged position in the time label.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.SeekBar;

final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
	final Audio66145 activity;
	
	SeekBarListener5(Audio66145 audio) {
		activity = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
		// Only user drags seek; the label follows even when another playlist plays.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingThisPlaylist()) {
				activity.audioService.seekTo(i);
			}
			activity.setCurrentTime(TimeFormatter.format(i));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
