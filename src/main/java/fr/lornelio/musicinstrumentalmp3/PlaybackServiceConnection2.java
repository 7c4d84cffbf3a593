/*
 * When the playback service connects, stores it in the Audio66147 activity, refreshes the seek bar
 * and UI, and handles a paused state. It then reconciles the activity's playlist with the
 * service's and restores any pending selection. onServiceReady runs last on every connect.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
	final Audio66147 activity;

	PlaybackServiceConnection2(final Audio66147 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.activity.serviceBound = true;
		this.activity.updateSeekBar();
		Audio66147.refreshPlaybackUi();
		// Only a service that is already paused at connect time triggers handlePaused.
		if (this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
			Audio66147.handlePaused(this.activity);
		}
		if (this.activity.playlist != null && this.activity.audioService != null) {
			Playlist servicePlaylist = this.activity.audioService.getPlaylist();
			// When a non-empty service playlist is this same playlist (by name), the activity adopts
			// the service's copy and points its adapter at it.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// A non-empty service playlist that is a different playlist is left as it is, and
				// the activity keeps its own.
				if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
					this.activity.playlist = servicePlaylist;
					this.activity.audioService.reloadPlaylist();
					this.activity.audioService.applySetting(Audio66147.getPlaybackSetting());
					Audio66147.getPlaybackSetting();
					PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (adapter != null) {
						adapter.updatePlaylist(servicePlaylist);
					}
				}
			} else {
				// When the service has no playlist or an empty one, it is given the activity's
				// playlist, which is then reloaded and the playback setting applied.
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.reloadPlaylist();
				this.activity.audioService.applySetting(Audio66147.getPlaybackSetting());
			}
			Audio66147.getPlaybackSetting();
			// While the flag is set the pending selection is restored and the controls updated;
			// this code does not clear the flag itself.
			if (this.activity.needsInitialSelection) {
				Audio66147.restorePendingSelection(this.activity);
				Audio66147.updatePlaybackControls(this.activity);
			}
		}
		// Runs even when the activity has no playlist.
		Audio66147.onServiceReady(this.activity);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the flag changes; audioService keeps its last reference.
		this.activity.serviceBound = false;
	}
}
