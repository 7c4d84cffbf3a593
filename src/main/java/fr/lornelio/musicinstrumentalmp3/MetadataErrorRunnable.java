/*
 * Failure path for fetching track info. It removes dialog 3 and shows a long toast saying track
 * info couldn't be fetched.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.Toast;

final class MetadataErrorRunnable implements Runnable {
    final Audio66205 owner;

    MetadataErrorRunnable(Audio66205 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
