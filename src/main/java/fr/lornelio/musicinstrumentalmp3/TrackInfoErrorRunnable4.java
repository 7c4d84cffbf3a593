/*
 * Reports a failed track info lookup: removes dialog 3, the one the success callbacks also remove,
 * and shows a long toast.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {

    final Audio66146 activity;

    TrackInfoErrorRunnable4(Audio66146 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
