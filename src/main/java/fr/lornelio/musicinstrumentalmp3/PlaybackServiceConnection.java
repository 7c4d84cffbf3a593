/*
 * Wires Audio66143 to the bound playback service. It stores the service, refreshes the seek bar,
 * starts the ticker when the player is paused and reconciles playlists. An empty service gets the
 * activity's playlist, and an equal one replaces the activity's and adapter's copy. A different
 * non-empty one is left untouched. A pending playlist load then starts at the first track.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
	final Audio66143 activity;
	
	PlaybackServiceConnection(Audio66143 audio) {
		activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder bind) {
		activity.audioService = (AudioService)((ServiceBinder)bind).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio66143.startTicker(activity);
		}
		// audioService was just assigned, so in practice only a null activity playlist skips
		// reconciling.
		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			// An empty service takes the activity's playlist; otherwise the activity adopts the service's one
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(false);
			} else if (activity.playlist.isSamePlaylist(playlist)) {
				activity.playlist = playlist;
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(false);
				PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			if (activity.playlistPending) {
				Audio66143.playFirstTrack(activity);
				// The flag is cleared after the call, so a pending load is started only once.
				activity.playlistPending = false;
			}
		}
		// Mode indicators are refreshed even when no playlist was reconciled.
		Audio66143.refreshModeIndicators(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		activity.serviceBound = false;
	}
}
