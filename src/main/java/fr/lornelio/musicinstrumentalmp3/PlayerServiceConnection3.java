package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and synchronizes its playlist with the activity's.
 */
final class PlayerServiceConnection3 implements ServiceConnection {

    final PlayerActivityAlt activity;

    PlayerServiceConnection3(PlayerActivityAlt activity) {
        this.activity = activity;
    }

    /**
     * Runs once the bind succeeds.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioService = (AudioService) binder.getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        PlayerActivityAlt.refreshProgress();
        // Handle paused state
        if (activity.audioService.getState() == PlaybackState.Paused) {
            PlayerActivityAlt.refreshPlaybackControls(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            // Check if service has a playlist
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist means nothing is queued, so the service takes
            // the activity's playlist and saved position. Otherwise the activity adopts the
            // service's instance only when both hold the same items, so they share one playlist;
            // differing playlists are left alone.
            if (servicePlaylist == null || servicePlaylist.getItemCount() == 0) {
                // Service doesn't have a playlist, use UI's playlist
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.restorePosition(PlayerActivityAlt.getPlaybackPosition());
            } else {
                // Check if playlists match
                if (activity.playlist.hasSameItems(servicePlaylist)) {
                    // Playlists match, refresh UI
                    activity.playlist = servicePlaylist;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.restorePosition(PlayerActivityAlt.getPlaybackPosition());
                    PlayerActivityAlt.getPlaybackPosition();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            PlayerActivityAlt.getPlaybackPosition();
            // Pending playlist changes are synced and the list state restored only after the
            // service is bound.
            if (activity.needsPlaylistSync) {
                PlayerActivityAlt.syncPlaylist(activity);
                PlayerActivityAlt.restoreListState(activity);
            }
        }
        PlayerActivityAlt.updateControls(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
