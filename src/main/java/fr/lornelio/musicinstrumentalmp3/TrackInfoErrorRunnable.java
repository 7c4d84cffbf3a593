/*
 * Removes the loading dialog and shows a long toast saying the track info could not be fetched.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio66132 activity;

    TrackInfoErrorRunnable(Audio66132 audio66132) {
        this.activity = audio66132;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
