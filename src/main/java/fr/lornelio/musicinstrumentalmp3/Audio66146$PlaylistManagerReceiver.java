/*
 * Applies results from Audio66146_PlaylistManager to the activity. For a loaded or expanded
 * playlist it takes the playlist the manager holds in its static slot and reapplies the persisted
 * repeat and shuffle modes. It then merges the service's current track into that playlist,
 * refreshes the list and the indicators, and gives the playlist to the service if the service held
 * this playlist or none. A not-loaded result starts an expansion, which comes back later as
 * PLAYLIST_EXPANDED. A finished expansion or an expansion error hides the refresh spinner.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66146$PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Activity that receives the new playlist and whose service, list and indicators are
         * refreshed; set once by the constructor.
         */
        final Audio66146 audioActivity;

        public Audio66146$PlaylistManagerReceiver(Audio66146 audioActivity) {
            this.audioActivity = audioActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
            	// hasCurrentTrack has to be worked out before audioActivity.playlist is replaced,
            	// because it compares the service's playlist with the old one. A service with no
            	// playlist counts as a match.
            	boolean hasCurrentTrack = false;
            	if (audioActivity.audioService != null) {
                	Playlist currentPlaylist = audioActivity.audioService.getPlaylist();
                	if (currentPlaylist == null || currentPlaylist.isSamePlaylist(audioActivity.playlist)) {
                		hasCurrentTrack = true;
                    } 
                }
            	// The modes come from shared preferences, falling back to the old playlist only
            	// without preferences. They are read before the swap so the loaded playlist takes
            	// the user's current choices, whatever modes it carried.
            	RepeatMode repeat = audioActivity.getRepeatMode();
                PlaylistMode shuffle = audioActivity.getPlaylistMode();
                Playlist newPlaylist = Audio66146_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    audioActivity.playlist = newPlaylist;
                    audioActivity.playlist.setRepeatMode(repeat);
                    audioActivity.playlist.setPlaylistMode(shuffle);
                    // syncServicePlaylist copies the service's current index and player state into
                    // the new playlist and hands it to the service before the list is rebuilt, so
                    // the adapter shows the playing track in the right place.
                    Audio66146.syncServicePlaylist(audioActivity, audioActivity.playlist);
                    Audio66146.refreshListAdapter(audioActivity, audioActivity.getListView());
                    Audio66146.refreshModeIndicators(audioActivity);
                    // The loaded playlist is written back through the manager with the modes just
                    // applied. The expanded branch below skips this because its EXPAND request
                    // already asked the manager to save after expanding.
                    audioActivity.savePlaylist();
                    // hasCurrentTrack can only be true when audioService was non-null, so the
                    // service is present here.
                    if (hasCurrentTrack) {
                        audioActivity.audioService.setPlaylist(audioActivity.playlist);
                        audioActivity.audioService.refresh();
                    }
                    audioActivity.updateSeekBar();
                    // The service broadcast receiver drops everything while no playlist matches. A
                    // pause reached before this load would otherwise leave the ticker stopped, so
                    // it is restarted here.
                    if (audioActivity.audioService != null && audioActivity.isCurrentPlaylistPlaying()) {
                        if (audioActivity.audioService.getState() == PlayerState.Paused) {
                            Audio66146.startTicker(audioActivity);
                        }
                    }
                }
            } else if ("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved playlist could be loaded, so one is rebuilt from the resource arrays
                // through an EXPAND request; its result returns to this receiver as
                // PLAYLIST_EXPANDED or ERROR.
                audioActivity.expandPlaylist();
            } else if ("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean hasCurrentTrack = false;
                if (audioActivity.audioService != null) {
                    Playlist currentPlaylist = audioActivity.audioService.getPlaylist();
                    if (currentPlaylist == null || currentPlaylist.isSamePlaylist(audioActivity.playlist)) {
                        hasCurrentTrack = true;
                    } 
                }
                RepeatMode repeat = audioActivity.getRepeatMode();
                PlaylistMode shuffle = audioActivity.getPlaylistMode(); 
                Playlist newPlaylist = Audio66146_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    audioActivity.playlist = newPlaylist;
                    audioActivity.playlist.setRepeatMode(repeat);
                    audioActivity.playlist.setPlaylistMode(shuffle);
                    Audio66146.syncServicePlaylist(audioActivity, audioActivity.playlist);
                    Audio66146.refreshListAdapter(audioActivity, audioActivity.getListView());
                    Audio66146.refreshModeIndicators(audioActivity);
                    if (hasCurrentTrack) {
                        audioActivity.audioService.setPlaylist(audioActivity.playlist);
                        audioActivity.audioService.refresh();
                    }
                }
                // The spinner is hidden even when the manager handed back no playlist, so a failed
                // expansion does not leave it spinning.
                audioActivity.hideRefreshProgress();
            } else if ("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // STATUS names a PlaylistStatus constant that valueOf must match exactly. Only
                // ERROR_EXPANDING has an effect; other statuses change nothing.
                String stateName = intent.getStringExtra(
                        "fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS");
                if (stateName != null) {
                    PlaylistStatus state = PlaylistStatus.valueOf(stateName);
                    switch (state) {
                    case ERROR_EXPANDING:
                        audioActivity.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }

}
