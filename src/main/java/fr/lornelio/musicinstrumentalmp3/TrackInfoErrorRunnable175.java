/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, leaving track
 * info fields and flags untouched.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.Toast;

final class TrackInfoErrorRunnable175 implements Runnable {
    TrackInfoErrorRunnable175(Audio66175 activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    private final Audio66175 activity;
}
