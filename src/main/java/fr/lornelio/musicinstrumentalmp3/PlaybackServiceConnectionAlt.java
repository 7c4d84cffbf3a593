package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the two playlists once the binder
 * arrives.
 */
final class PlaybackServiceConnectionAlt implements ServiceConnection {
	final Audio66145 activity;
	
	PlaybackServiceConnectionAlt(Audio66145 audio) {
		activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder bind) {
		activity.audioService = (AudioService)((ServiceBinder)bind).getService();
		activity.serviceBound = true;
		activity.refreshSeekBar();
		Audio66145.access$3900();
		// Runs only when the service is already paused at bind time, before any playlist work.
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio66145.access$6400(activity);
		}
		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			// An empty service takes the activity's playlist; otherwise the activity adopts the service's one
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService.setHandler(Audio66145.access$4600());
			} else if (activity.playlist.sharesSourceWith(playlist)) {
				activity.playlist = playlist;
				activity.audioService.refreshPlaylist();
				activity.audioService.setHandler(Audio66145.access$4600());
				Audio66145.access$4600();
				PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			Audio66145.access$4600();
			if (activity.pendingPlaylistLoad) {
				Audio66145.access$7200(activity);
				Audio66145.access$7300(activity);
			}
		}
		Audio66145.access$6700(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
