package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the activity to the player service and syncs the playlist between them once connected.
 */
final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio66132 activity;

    PlayerServiceConnection2(Audio66132 audio66132) {
        this.activity = audio66132;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared. audioService keeps its last reference.
        this.activity.serviceBound = false;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast assumes the binder is a ServiceBinder wrapping an AudioService.
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio66132 audio66132 = this.activity;
        Audio66132.access$3900();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio66132.access$6400(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // If the service has no playlist or an empty one, the activity's playlist is pushed to
            // it.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.applyPlaylist();
                AudioService audioService = this.activity.audioService;
                Audio66132 audio661322 = this.activity;
                audioService.setTrackIndex(Audio66132.access$4600());
            } else if (this.activity.playlist.equalsPlaylist(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.applyPlaylist();
                AudioService audioService2 = this.activity.audioService;
                Audio66132 audio661323 = this.activity;
                audioService2.setTrackIndex(Audio66132.access$4600());
                Audio66132 audio661324 = this.activity;
                Audio66132.access$4600();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Audio66132 audio661325 = this.activity;
            Audio66132.access$4600();
            // pendingRestore is acted on only when the activity has a playlist, and it is not
            // cleared here.
            if (this.activity.pendingRestore) {
                Audio66132.access$7200(this.activity);
                Audio66132.access$7300(this.activity);
            }
        }
        Audio66132.access$6700(this.activity);
    }
}
