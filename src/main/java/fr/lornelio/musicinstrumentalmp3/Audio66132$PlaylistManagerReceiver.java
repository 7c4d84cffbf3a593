/*
 * Reacts to Audio66132_PlaylistManager broadcasts for the Audio66132 activity. After a load or an
 * expansion, it takes the playlist the manager left in its static slot and installs it in the
 * activity with the repeat and shuffle modes stored in preferences. It then hands the playlist to
 * the audio service and refreshes the list and the indicators. A failed load starts an expansion,
 * whose EXPANDED or ERROR broadcast later hides the refresh spinner. If the static slot is empty
 * when LOADED or EXPANDED arrives, the activity keeps its previous playlist.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66132$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio66132 activity;

	public Audio66132$PlaylistManagerReceiver(Audio66132 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Tells whether the new playlist is pushed to the service directly with setPlaylist and
		// refresh, on top of syncServicePlaylist.
		boolean updateService = true;
		String action = intent.getAction();
		if ("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Playlist has been cached in the Audio66132_PlaylistManager shared variable.
			// Retrieve it.
			if (activity.audioService == null ||
				(activity.audioService.getPlaylist() != null &&
				!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
			{
				// This is decided against the activity's playlist before it is replaced below.
				// With no service, or with a service holding a different playlist, the direct push
				// is skipped.
				updateService = false;
			}
			// The modes are read before the swap, so the loaded playlist is forced to the modes
			// currently stored in preferences.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// The manager stores its result in this static slot before broadcasting; the receiver
			// only reads it.
			Playlist savedPlaylist = Audio66132_PlaylistManager.getPlaylist();
			if (savedPlaylist != null)
			{
				activity.playlist = savedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// syncServicePlaylist returns early when the service holds an unrelated playlist,
				// so this call cannot replace another playlist's playback.
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Only the loaded branch saves again; the expanded branch relies on
				// SAVE_AFTER_EXPANDING, which expandPlaylist sets.
				activity.savePlaylist();

				// updateService is false whenever audioService is null, so the service is only
				// dereferenced when it exists.
				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				if (activity.audioService != null)
				{
					// A paused track from this playlist restarts the ticker, as the Paused state
					// broadcast does.
					if (activity.isPlayingHere() && activity.audioService.getState() ==
						PlayerState.Paused)
					{
						if (activity.ticker != null)
						{
							activity.ticker.start();
						}
					}
				}
			}
		}
		else if ("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No stored playlist could be loaded, so the playlist is rebuilt from the resource
			// arrays through an EXPAND request.
			activity.expandPlaylist();
		}
		else if ("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Playlist has been cached in the Audio66132_PlaylistManager shared variable.
			// Retrieve it.
			if (activity.audioService == null ||
				(activity.audioService.getPlaylist() != null &&
				!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
			{
				// This is the same service check as in the loaded branch, made against the
				// playlist held before the swap.
				updateService = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist savedPlaylist = Audio66132_PlaylistManager.getPlaylist();
			if (savedPlaylist != null)
			{
				activity.playlist = savedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// This runs whether or not a playlist arrived, so the spinner started by
			// expandPlaylist is always cleared in this branch.
			activity.hideRefreshing();
		}
		else if ("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do once the playlist is saved
		}
		else if ("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String text = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS");
			if (text != null)
			{
				// STATUS must hold a PlaylistStatus name, since valueOf throws otherwise. Only
				// ERROR_EXPANDING is acted on, by hiding the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(text);
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshing();
						break;
				}
			}
		}
	}
}
