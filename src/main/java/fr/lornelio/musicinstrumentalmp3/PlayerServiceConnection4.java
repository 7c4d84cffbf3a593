/*
 * Binds an Audio66207 activity to its AudioService. On connect it stores the service, updates the
 * seek bar, starts the ticker when paused, reconciles playlists and refreshes the shuffle and
 * repeat indicators. A service with no playlist receives the activity's, is refreshed and has auto
 * play turned off. A same playlist is adopted, so both share one instance.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

 final class PlayerServiceConnection4 implements ServiceConnection {

    final Audio66207 activity;

    PlayerServiceConnection4(Audio66207 audio66207) {
        activity = audio66207;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.ticker.start();
        }
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(false);
            } else {
                if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            // A refresh requested before binding starts the first track, then the flag is cleared
            // so this runs once.
            if (activity.refreshPlaylistPending) {
                activity.playTrack(0);
                activity.refreshPlaylistPending = false;
            }
        }
        // The indicators are read back through the activity after any playlist swap above.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag changes on disconnect.
        activity.serviceBound = false;
    }
}
