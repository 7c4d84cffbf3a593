/*
 * Receives PlaylistManager results for the owning Audio66145 and puts the delivered playlist into
 * use. For a loaded or expanded playlist it takes the manager's static current playlist, applies
 * the modes stored in preferences, syncs it into the service, shows it and redraws the mode icons;
 * a loaded one is also saved again and may restart the ticker. A NOT_LOADED result makes the
 * activity expand the resource arrays, which answers later with EXPANDED or ERROR, and the
 * EXPANDED and ERROR_EXPANDING cases hide the refresh spinner.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Handler for updates from the PlaylistManager service:

public class Audio66145$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio66145                activity;                           // the list player whose playlist this receiver updates
    public Audio66145$PlaylistManagerReceiver(Audio66145 act)
    {
        super();
        activity = act;
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("fr.lornelio.musicinstrumentalmp3.Audio66145.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Hand the loaded playlist to the service only if it has none or already plays this one
            boolean playFirstTrack = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null)
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // playFirstTrack above is computed against the old activity.playlist, before it is
            // replaced; the modes are read from preferences here so the new playlist takes the
            // user's stored modes rather than whatever it carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // A null playlist from the manager leaves the screen and the service unchanged.
            Playlist loadedPlaylist = Audio66145_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncPlaylist runs before updateListView so the service's current index and
                // player state are copied into the new playlist before the rows are drawn and
                // before any pending auto-start checks the service's playlist.
                activity.syncPlaylist(activity.playlist);
                activity.updateListView(activity.getListView());

                // Update the visible modes:
                activity.refreshModeIcons();
                // The loaded playlist is written back so the saved file carries the modes just
                // applied.
                activity.savePlaylistFile();
                // Only when the service held no playlist, or the same one, is the new object
                // installed and refreshed; a service busy with another list keeps it.
                if (playFirstTrack)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshSeekBar();
                // The ticker restarts only for a paused service that plays this list, matching the
                // Paused handling in the audio receiver.
                if ((activity.audioService != null) && activity.isPlayingThisPlaylist()
                        && (activity.audioService.getState() == PlayerState.Paused))
                {
                    // Don't waste resources ticking if paused
                    activity.startTicker();
                }
            }
        }
        else if ("fr.lornelio.musicinstrumentalmp3.Audio66145.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Playlist is not on the file system, so expand it from the built-in resources:
            activity.expandPlaylist();
        }
        else if ("fr.lornelio.musicinstrumentalmp3.Audio66145.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same steps as the loaded case but without saving, since expandPlaylist already asks
            // the manager to save after expanding.
            boolean playFirstTrack = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null)
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expandedPlaylist = Audio66145_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null)
            {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncPlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                activity.refreshModeIcons();
                if (playFirstTrack)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back from the expansion.
            activity.hideRefreshSpinner();
        }
        else if ("fr.lornelio.musicinstrumentalmp3.Audio66145.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // valueOf throws on a STATUS string that isn't a PlaylistStatus name; only
                // ERROR_EXPANDING is acted on and other statuses are ignored.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus)
                {
                case ERROR_EXPANDING:
                    activity.hideRefreshSpinner();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
