/*
 * When the playback service connects, stores it in the Audio66148 activity, refreshes the seek bar
 * and starts the ticker if playback is paused. It then reconciles the activity's playlist with the
 * one the service holds and redraws the shuffle and repeat indicators. The playlist step is
 * skipped when the activity has no playlist.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
		if (this.activity.audioService.getState() == PlayerState.Paused) {
			this.activity.ticker.start();
		}
		if (this.activity.playlist != null && this.activity.audioService != null) {
			Playlist servicePlaylist = this.activity.audioService.getPlaylist();
			// A non-empty service playlist that is a different playlist stays as it is; neither
			// side is changed.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// When the service holds this same playlist (by name), the activity takes the
				// service's copy over and updates its adapter.
				if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
					this.activity.playlist = servicePlaylist;
					this.activity.audioService.refresh();
					this.activity.audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// When the service has no playlist or an empty one, it takes the activity's
				// playlist, refreshes, and autoplay is turned off.
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.refresh();
				this.activity.audioService.setAutoPlay(false);
			}
			// A pending first selection plays track 0 once; clearing the flag keeps later
			// reconnects from playing it again.
			if (this.activity.needsInitialSelection) {
				this.activity.playTrack(0);
				this.activity.needsInitialSelection = false;
			}
		}
		this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
		this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the flag is reset; audioService still holds its last reference.
		this.activity.serviceBound = false;
	}
}
