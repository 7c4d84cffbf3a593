/*
 * Applies the playlist manager's results to the activity. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * both take the manager's current playlist, reapply the stored repeat and shuffle modes, pass it
 * to the service through syncServicePlaylist and refresh the list and mode indicators. The loaded
 * path also saves the playlist and refreshes the seek bar and ticker, while the expanded path
 * hides the refresh progress even when no playlist came back. PLAYLIST_NOT_LOADED starts an
 * expansion, and an ERROR whose status is ERROR_EXPANDING hides the progress; other actions are
 * ignored.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66143$PlaylistManagerReceiver extends BroadcastReceiver {
  final Audio66143 activity;

  public Audio66143$PlaylistManagerReceiver(Audio66143 activity) {
    super();

    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if ("fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Flag used to reset playback if this instance controls the AudioService
      // instance's playlist
      boolean restartPlaybackService = true;
      // Computed before activity.playlist is replaced, because it compares against the old
      // playlist. Since && binds tighter than ||, the flag becomes false when no service is bound
      // or the service holds a different playlist. It stays true when the service's playlist is
      // null or is the same playlist.
      if (activity.audioService == null
          || activity.audioService.getPlaylist() != null
          && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
        restartPlaybackService = false;
      }

      // The modes are read from the saved preferences first, so a reloaded playlist keeps the
      // user's last choice rather than whatever the file held.
      RepeatMode repeatMode = activity.getRepeatMode();

      PlaylistMode playlistMode = activity.getPlaylistMode();

      Playlist newPlaylist = Audio66143_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);

        Audio66143.syncServicePlaylist(activity, activity.playlist);

        Audio66143.refreshListAdapter(activity, activity.getListView());

        Audio66143.refreshModeIndicators(activity);

        // Save updated playlist
        activity.savePlaylist();

        // Only reached with a bound service, since the flag is false whenever audioService is
        // null.
        if (restartPlaybackService) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }

        activity.updateSeekBar();

        // The ticker is restarted when the service is paused on this activity's playlist, as the
        // Paused broadcast would do.
        if (activity.audioService != null && activity.isPlayerActive()
            && activity.audioService.getState() == PlayerState.Paused) {
          Audio66143.startTicker(activity);
        }
      }
    }
    else if ("fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      activity.expandPlaylist();
    }
    else if ("fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      // Flag used to reset playback if this instance controls the AudioService
      // instance's playlist
      boolean restartPlaybackService = true;
      // Same rule as in the loaded branch: false without a service or when the service plays
      // another playlist.
      if (activity.audioService == null
          || activity.audioService.getPlaylist() != null
          && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
        restartPlaybackService = false;
      }

      RepeatMode repeatMode = activity.getRepeatMode();

      PlaylistMode playlistMode = activity.getPlaylistMode();

      Playlist newPlaylist = Audio66143_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);

        Audio66143.syncServicePlaylist(activity, activity.playlist);

        Audio66143.refreshListAdapter(activity, activity.getListView());

        Audio66143.refreshModeIndicators(activity);

        if (restartPlaybackService) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
      }

      // Hide refresh progress
      activity.hideExpandingProgress();
    }
    else if ("fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusName = intent
          .getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        // valueOf throws for an unknown status name; only ERROR_EXPANDING has an effect here.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status) {
        case ERROR_EXPANDING:
          activity.hideExpandingProgress();
          break;

        default:
          break;
        }
      }
    }
  }
}
