/*
 * Turns user drags on the seek bar into seeks and updates the time label.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
    final Audio66148 audio;

    SeekBarListener4(Audio66148 owner) {
        audio = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser) {
        // Programmatic setProgress calls are ignored, so the progress updater's changes never
        // cause seeks.
        if (!fromUser || audio.audioService == null)
            return;
        // Seeking happens only while the owner's playlist is playing, but the label follows the
        // drag regardless.
        if (audio.isPlayingPlaylist())
            audio.audioService.seekTo(i);
        audio.setCurrentTime(TimeFormatter.format(i));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
