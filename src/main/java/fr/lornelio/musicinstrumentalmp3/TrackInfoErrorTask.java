/*
 * Reports a failed track-info load by removing loading dialog 3 and showing a long toast with the
 * failure message.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Audio66122 activity;

    TrackInfoErrorTask(Audio66122 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
