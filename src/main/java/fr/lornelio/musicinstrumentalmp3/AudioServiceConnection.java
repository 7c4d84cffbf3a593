package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links Audio66122 to AudioService once bound and reconciles the two playlists.
 */
final class AudioServiceConnection implements ServiceConnection {

    /**
     * The Audio66122 activity.
     */
    final Audio66122 activity;

    /**
     * Creates a new AudioServiceConnection.
     * @param theActivity
     *            The Audio66122.
     */
    AudioServiceConnection(Audio66122 theActivity) {
        activity = theActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Assumes the binder is a ServiceBinder; any other type throws ClassCastException.
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioService = (AudioService) binder.getService();
        activity.bound = true;
        activity.updateSeekBar();

        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startTicker();
        }

        // If the service is running and the playlist has changed, update the activity.
        if ((activity.playlist != null) && (activity.audioService != null)) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();

            // A non-empty service playlist that differs replaces the activity's playlist. An empty
            // service playlist counts as none, and the activity's playlist is pushed instead.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // There is a Playlist saved in the service.
                if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                    // The Playlist has changed.
                    activity.playlist = servicePlaylist;
                    // The playlist is prepared before the playback mode is applied, in both
                    // branches.
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(false);
                    PlaylistAdapter audioAdapter = (PlaylistAdapter) activity.getListAdapter();

                    if (audioAdapter != null) {
                        audioAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // There is no Playlist saved in the service, so save the activity's Playlist.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(false);
            }

            // A pending list refresh plays the first track, once.
            if (activity.needsListRefresh) {
                activity.playTrack(0);
                activity.needsListRefresh = false;
            }
        }

        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService still references the old service.
        activity.bound = false;
    }
}
