/*
 * Binds the activity to the audio service and syncs state once connected. The seek bar is updated,
 * the ticker starts if the player is paused, and the service and activity are made to share one
 * playlist. A pending restore starts track 0. The shuffle and repeat indicators are then redrawn.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio66132 activity;

    PlayerServiceConnection2(Audio66132 audio66132) {
        this.activity = audio66132;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.activity.serviceBound = false;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            // The ticker is started only for the Paused state.
            this.activity.ticker.start();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's. Auto-play is
            // switched off, so nothing starts on its own.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(false);
            } else if (this.activity.playlist.isSamePlaylist(playlist)) {
                // For the same playlist the activity adopts the service's instance, and the
                // adapter is pointed at it, so both read the same item states. A different
                // non-empty playlist in the service is left untouched.
                this.activity.playlist = playlist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(false);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // pendingRestore is acted on only when the activity has a playlist.
            if (this.activity.pendingRestore) {
                this.activity.playTrack(0);
                this.activity.pendingRestore = false;
            }
        }
        // The indicators are refreshed on every connect, even when the activity has no playlist.
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }
}
