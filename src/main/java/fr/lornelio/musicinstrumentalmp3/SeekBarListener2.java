/*
 * Handles seek bar moves made by the user. It seeks the service only while the player is active,
 * but updates the time label either way.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	final Audio66143 activity;
	
	SeekBarListener2(Audio66143 audio) {
		activity = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
		// fromUser skips the setProgress calls made by the progress updater, which would otherwise
		// seek back to the same position.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayerActive()) {
				activity.audioService.seekTo(i);
			}
			Audio66143.showCurrentTime(activity, Audio66143.formatTime(i));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
