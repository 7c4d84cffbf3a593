/*
 * Handles binding to the audio playback service: on connect it stores the service, calls
 * updateSeekBar, calls startTicker when the state is Paused, and reconciles the playlist before
 * refreshModeIndicators. Disconnect only clears serviceBound; the service reference stays
 * assigned.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection175 implements ServiceConnection {
    PlayerServiceConnection175(Audio66175 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();

        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio66175.startTicker(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A missing or empty service playlist receives the activity's; a different non-empty
            // one is left alone, and the activity keeps its own list without refresh or autoplay
            // changes.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(false);
            } else if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                // Adopt the service's playlist instance when both hold the same content.
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }


            // playFirstTrack then clearPlaylistPending run only with scrollToCurrent set and a
            // playlist present; without a playlist neither runs.
            if (this.activity.scrollToCurrent) {
                Audio66175.playFirstTrack(this.activity);
                Audio66175.clearPlaylistPending(this.activity);
            }
        }

        // Runs on every connect, with or without a playlist.
        Audio66175.refreshModeIndicators(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }

    private final Audio66175 activity;
}
