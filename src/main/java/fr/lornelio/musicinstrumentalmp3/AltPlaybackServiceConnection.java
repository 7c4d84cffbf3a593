package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the playback service and reconciles their playlists.
 */
final class AltPlaybackServiceConnection implements ServiceConnection {
	final Audio66148 activity;

	AltPlaybackServiceConnection(final Audio66148 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.activity.serviceBound = true;
		this.activity.updateSeekBar();
		Audio66148.refreshPlaybackUi();
		if (this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
			Audio66148.handlePaused(this.activity);
		}
		if (this.activity.playlist != null && this.activity.audioService != null) {
			Playlist servicePlaylist = this.activity.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// When the service holds a non-empty, different playlist, the activity takes it
				// over and updates its adapter.
				if (this.activity.playlist.isDifferentFrom(servicePlaylist)) {
					this.activity.playlist = servicePlaylist;
					this.activity.audioService.reloadPlaylist();
					this.activity.audioService.applySetting(Audio66148.getPlaybackSetting());
					Audio66148.getPlaybackSetting();
					PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (adapter != null) {
						adapter.updatePlaylist(servicePlaylist);
					}
				}
			} else {
				// If the service has no tracks, it is given the activity's playlist, which is
				// reloaded with the current setting.
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.reloadPlaylist();
				this.activity.audioService.applySetting(Audio66148.getPlaybackSetting());
			}
			Audio66148.getPlaybackSetting();
			// A pending selection is restored only once both sides hold the same playlist.
			if (this.activity.needsInitialSelection) {
				Audio66148.restorePendingSelection(this.activity);
				Audio66148.updatePlaybackControls(this.activity);
			}
		}
		Audio66148.onServiceReady(this.activity);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Disconnecting clears only the bound flag and keeps the service reference.
		this.activity.serviceBound = false;
	}
}
