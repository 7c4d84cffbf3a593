package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links Audio66146 to the player service and syncs the playlist between them once connected.
 */
final class AudioServiceConnection146 implements ServiceConnection {
    final Audio66146 activity;

    AudioServiceConnection146(Audio66146 audio66146) {
        this.activity = audio66146;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared. audioService keeps its last reference.
        this.activity.serviceBound = false;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio66146.startTicker(this.activity);
        }
        if (this.activity.playlist != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // A service with no playlist or an empty one takes the activity's; a service already
            // holding this playlist keeps its copy, which the activity and its list adopt.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(false);
            } else if (this.activity.playlist.isSamePlaylist(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(false);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            if (this.activity.syncPending) {
                Audio66146.playFirstTrack(this.activity);
                Audio66146.clearPlaylistPending(this.activity);
            }
        }
        Audio66146.refreshModeIndicators(this.activity);
    }
}
