/*
 * Handles the player service binding. On connect it stores the service, refreshes the playback UI
 * and reconciles the activity's playlist with the service queue: an empty queue receives the
 * activity's playlist, while a queue holding the same playlist is adopted by the activity and its
 * adapter. A pending request then plays the first track. On disconnect only the bound flag is
 * cleared.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio66126 activity;

    PlayerServiceConnection(Audio66126 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.bound = true;
        this.activity.refreshPlaybackUi();
        // Only a paused player starts the ticker here.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio66126.startTicker(this.activity);
        }
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist audioQueue = this.activity.audioService.getPlaylist();
            if (audioQueue == null || audioQueue.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                // Autoplay is turned off in both branches, so binding starts playback only through
                // the pending first-track request below.
                this.activity.audioService.setAutoPlay(false);
            } else if (this.activity.playlist.isSamePlaylist(audioQueue)) {
                // The activity now refers to the service's playlist object, so both work on one
                // instance.
                this.activity.playlist = audioQueue;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(audioQueue);
                }
            }
            // pendingListRefresh is honored only when both the playlist and the service exist.
            if (this.activity.pendingListRefresh) {
                Audio66126.playFirstTrack(this.activity);
                Audio66126.clearPlaylistPending(this.activity);
            }
        }
        // Runs even when the playlist or service was missing, so the mode indicators always
        // reflect this connection.
        Audio66126.refreshModeIndicators(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.bound = false;
    }
}
