/*
 * Handles a failed track-info load: removes loading dialog 3, then shows the
 * unable-to-get-track-info message as a long toast.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.Toast;

final class TrackInfoErrorTaskAlt implements Runnable {
    final Audio66126 activity;

    TrackInfoErrorTaskAlt(Audio66126 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
