/*
 * Closes dialog 3 and shows a long toast reporting that track info could not be loaded.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.Toast;

 final class ShowTrackErrorRunnable implements Runnable {

    final Audio66207 activity;

    ShowTrackErrorRunnable(Audio66207 audio66207) {
        activity = audio66207;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // The activity serves as the toast's Context.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
