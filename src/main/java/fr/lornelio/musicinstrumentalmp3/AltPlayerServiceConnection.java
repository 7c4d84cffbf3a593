/*
 * Binds an Audio66208 activity to its AudioService. On connect it stores the service, refreshes
 * the seek bar, playback views and controls, and reconciles playlists so that the activity and the
 * service share one playlist when they match. When the service has no playlist, it is handed the
 * activity's playlist and prepares it. Disconnect only clears the bound flag.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

 final class AltPlayerServiceConnection implements ServiceConnection {

    final Audio66208 activity;

    AltPlayerServiceConnection(Audio66208 audio66208) {
        activity = audio66208;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio66208.updatePlaybackViews();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.showPausedState();
        }
        // A missing or empty service playlist takes the activity's. A matching one replaces the
        // activity's instance so both hold the same object. A non-matching one is left untouched.
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.setListState(Audio66208.refreshList());
            } else {
                if (activity.playlist.matches(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.preparePlaylist();
                    activity.audioService.setListState(Audio66208.refreshList());
                    Audio66208.refreshList();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            Audio66208.refreshList();
            // A refresh requested before binding runs now and is then marked done.
            if (activity.refreshPlaylistPending) {
                activity.handlePendingRefresh();
                activity.finishPendingRefresh();
            }
        }
        activity.updateControls();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
