/*
 * Applies Audio66165_PlaylistManager results to its Audio66165 activity. A loaded or expanded
 * playlist is read from the manager's static getter, given the repeat and shuffle modes stored in
 * preferences, synced to the audio service and shown in the list and indicators. A load miss
 * starts an expansion, and an ERROR_EXPANDING status hides the refresh spinner.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66165$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio66165 activity;

    public Audio66165$PlaylistManagerReceiver(Audio66165 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Overwritten in both playlist branches before use; the other actions never read it.
        boolean needsListRestored = true;
        String action = intent.getAction();
        if("fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so hasSameOrder compares the
            // service's playlist with the old one. It is true when the service has no playlist or
            // the same order, and false without a service, which also keeps the setPlaylist call
            // below from running on a null service.
            needsListRestored = activity.audioService != null ? activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().hasSameOrder(activity.playlist) : false;
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The result comes from this static getter, not the intent; null leaves the activity
            // untouched.
            Playlist playlist = Audio66165_PlaylistManager.getPlaylist();
            if(playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio66165.syncServicePlaylist(activity, activity.playlist);
                Audio66165.refreshListAdapter(activity, activity.getListView());
                Audio66165.updateIndicators(activity);
                // A loaded playlist is saved again here, while the expanded branch skips this
                // because expandPlaylist asks the manager to save after expanding.
                activity.savePlaylist();
                if(needsListRestored) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio66165.isVerbosePlayback();
                activity.updateSeekBar();
                Audio66165.isVerboseSeek();
                // Restarts the blink ticker when the service is paused on this playlist, as the
                // Paused state broadcast does.
                if(activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
                    Audio66165.startProgressIndicator(activity);
                Audio66165.isVerboseCache();
            }
        } else
        if("fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved copy was usable, so the playlist is rebuilt from resources;
            // PLAYLIST_EXPANDED or ERROR arrives later.
            activity.expandPlaylist();
        } else
        if("fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            needsListRestored = activity.audioService != null ? activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().hasSameOrder(activity.playlist) : false;
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio66165_PlaylistManager.getPlaylist();
            if(playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio66165.syncServicePlaylist(activity, activity.playlist);
                Audio66165.refreshListAdapter(activity, activity.getListView());
                Audio66165.updateIndicators(activity);
                if(needsListRestored) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio66165.isVerboseCache();
            }
            // Runs whether or not a playlist was available, ending the spinner that expandPlaylist
            // started.
            activity.hideRefreshProgress();
        } else
        if(!"fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // PLAYLIST_SAVED matches no branch. The STATUS extra must name a PlaylistStatus
            // constant or valueOf throws; only ERROR_EXPANDING has an effect.
            String statusString = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS");
            if(statusString != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch(status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
