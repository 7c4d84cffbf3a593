package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and synchronizes its playlist with the activity's.
 */
final class PlayerServiceConnection3 implements ServiceConnection {

    final Audio66165 activity;

    PlayerServiceConnection3(Audio66165 activity) {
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
        Audio66165.isVerboseSeek();
        // Handle paused state
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio66165.startProgressIndicator(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            // Check if service has a playlist
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist means nothing is queued, so the service takes
            // the activity's playlist. Otherwise the activity adopts the service's instance only
            // when both are the same playlist, so they share one playlist;
            // differing playlists are left alone.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service doesn't have a playlist, use UI's playlist
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio66165.isVerboseCache());
            } else {
                // Check if playlists match
                if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                    // Playlists match, refresh UI
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(Audio66165.isVerboseCache());
                    Audio66165.isVerboseCache();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            Audio66165.isVerboseCache();
            // Pending playlist changes are synced and the list state restored only after the
            // service is bound.
            if (activity.needsPlaylistSync) {
                Audio66165.playFirstTrack(activity);
                Audio66165.clearNeedsPlaylistSync(activity);
            }
        }
        Audio66165.updateIndicators(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
