/*
 * Handles user drags on the seek bar: it seeks the service only while the activity is playing its
 * playlist, and always updates the elapsed-time text.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
	final Audio66147 activity;

	SeekBarListener3(final Audio66147 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// setProgress calls from code arrive with fromUser false and are ignored, so
		// ProgressUpdateRunnable3 ticks never cause a seek.
		if (fromUser && this.activity.audioService != null) {
			if (this.activity.isPlayingPlaylist()) {
				this.activity.audioService.seekTo(progress);
			}
			Audio66147.showCurrentTime(this.activity, Audio66147.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}
}
