/*
 * Closes progress dialog 3 and shows a long toast saying the track information could not be
 * retrieved.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
    final Audio66148 audio;

    TrackInfoErrorRunnable3(Audio66148 owner) {
        audio = owner;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
