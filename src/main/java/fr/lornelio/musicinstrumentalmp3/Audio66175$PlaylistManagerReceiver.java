/*
 * Handles the playlist manager's broadcasts for Audio66175. A loaded or expanded playlist is taken
 * from the manager's static slot, given the repeat and shuffle modes stored in preferences, made
 * the activity's playlist, and passed on to the service and the list. When no saved file can be
 * loaded, the playlist is expanded from resources instead. Manager errors only hide the refresh
 * spinner.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66175$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio66175 activity;

    public Audio66175$PlaylistManagerReceiver(Audio66175 audio66175) {
        super();
        this.activity = audio66175;
    }

    public void onReceive(Context context, Intent intent) {
        PlaylistMode playlistMode = null;
        Playlist servicePlaylist = null;
        boolean playing = false;
        RepeatMode repeatMode = null;
        String intentAction = intent.getAction();
        if("fr.lornelio.musicinstrumentalmp3.Audio66175.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
            // playing ends up true when the service is bound and either holds no playlist or holds
            // the same playlist as the activity. Any other playlist in the service is left alone,
            // and the service calls below run only when it is bound.
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                playing = false;
            } else {
                playing = true;
            }

            // Modes come from preferences and override whatever the loaded playlist carries.
            repeatMode = this.activity.getRepeatMode();
            playlistMode = this.activity.getPlaylistMode();
            // Null means the manager has nothing to hand over, and the whole update is skipped.
            servicePlaylist = Audio66175_PlaylistManager.getPlaylist();
            if(servicePlaylist != null) {
                this.activity.playlist = servicePlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Audio66175.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio66175.refreshListAdapter(this.activity, this.activity.getListView());
                Audio66175.refreshModeIndicators(this.activity);
                // The loaded playlist is written back under the shared file name once its modes
                // have been replaced.
                this.activity.savePlaylistFile();
                if(playing) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                this.activity.updateSeekBar();
                // If the service is paused on the newly adopted playlist, the elapsed time blinks,
                // as it does for a Paused broadcast.
                if(this.activity.audioService != null && this.activity.isServicePlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
                    Audio66175.startTicker(this.activity);
                }
            }

        } else if("fr.lornelio.musicinstrumentalmp3.Audio66175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
            // No saved playlist was usable, so expandPlaylist rebuilds it from the resource arrays
            // and asks the manager to save the result.
            this.activity.expandPlaylist();
        } else {
            if("fr.lornelio.musicinstrumentalmp3.Audio66175.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
                if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    playing = false;
                } else {
                    playing = true;
                }

                repeatMode = this.activity.getRepeatMode();
                playlistMode = this.activity.getPlaylistMode();
                servicePlaylist = Audio66175_PlaylistManager.getPlaylist();
                if(servicePlaylist != null) {
                    // These are the same steps as PLAYLIST_LOADED, except that no save is
                    // requested here, because expandPlaylist already set SAVE_AFTER_EXPANDING.
                    this.activity.playlist = servicePlaylist;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlaylistMode(playlistMode);
                    Audio66175.syncServicePlaylist(this.activity, this.activity.playlist);
                    Audio66175.refreshListAdapter(this.activity, this.activity.getListView());
                    Audio66175.refreshModeIndicators(this.activity);
                    if(playing) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                    }
                }

                // The spinner is hidden even when the manager has no playlist to give.
                this.activity.hideRefreshProgress();
            } else {
                if("fr.lornelio.musicinstrumentalmp3.Audio66175.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
                } else {
                    if("fr.lornelio.musicinstrumentalmp3.Audio66175.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
                        String statusString = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS");
                        if(statusString != null) {
                            // valueOf throws if STATUS holds a name that PlaylistStatus lacks.
                            PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                            switch(status) {
                                // Only an expansion error ends the refresh spinner; other statuses
                                // are ignored.
                                case ERROR_EXPANDING: {
                                    this.activity.hideRefreshProgress();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
