/*
 * Handles the playlist manager service's broadcasts about loading, expanding, saving and errors.
 * On a loaded or expanded broadcast it adopts the manager's current playlist as the activity's
 * playlist and reapplies the repeat and shuffle modes read from preferences. It then passes that
 * playlist to the audio service and refreshes the list and the mode indicators. A failed load
 * makes the activity request an expansion. An expansion and an expansion error both end the
 * refresh spinner.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66126$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio66126 activity;

   public Audio66126$PlaylistManagerReceiver(Audio66126 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      boolean playlistsMatch;
      if("fr.lornelio.musicinstrumentalmp3.Audio66126.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // This is computed before the playlist is replaced, so it compares the service's playlist
         // with the old activity playlist. A service that has no playlist counts as a match, and a
         // missing service never does.
         playlistsMatch = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
         // The modes come from preferences, through the activity getters, before the swap, and
         // they overwrite whatever modes the loaded playlist carries.
         RepeatMode savedRepeatMode = this.activity.getRepeatMode();
         PlaylistMode savedShuffleMode = this.activity.getShuffleMode();
         Playlist tempPlaylist = Audio66126_PlaylistManager.getCurrentPlaylist();
         if(tempPlaylist != null) {
            this.activity.playlist = tempPlaylist;
            this.activity.playlist.setRepeatMode(savedRepeatMode);
            this.activity.playlist.setPlaylistMode(savedShuffleMode);
            Audio66126.syncServicePlaylist(this.activity, this.activity.playlist);
            Audio66126.refreshListAdapter(this.activity, this.activity.getListView());
            Audio66126.refreshModeIndicators(this.activity);
            // Only the loaded branch saves here. expandPlaylist already asks the manager to save
            // after expanding, so the expanded branch has no save of its own.
            this.activity.savePlaylist();
            // On a match the service is handed the newly adopted object and refreshed, even if
            // syncServicePlaylist returned early for it.
            if(playlistsMatch) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.refresh();
            }

            Audio66126 audio = this.activity;
            this.activity.refreshPlaybackUi();
            Audio66126 audio1 = this.activity;
            // Paused playback of this playlist starts the blinking ticker.
            if(this.activity.audioService != null && this.activity.isPlaylistActive() && this.activity.audioService.getState() == PlayerState.Paused) {
               Audio66126.startTicker(this.activity);
            }

            Audio66126 audio2 = this.activity;
         }
      } else if("fr.lornelio.musicinstrumentalmp3.Audio66126.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // A playlist that could not be loaded is rebuilt from the track resources by
         // expandPlaylist, which also shows the refresh spinner.
         this.activity.expandPlaylist();
      } else {
         Playlist tempPlaylist;
         if("fr.lornelio.musicinstrumentalmp3.Audio66126.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            playlistsMatch = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            RepeatMode savedRepeatMode = this.activity.getRepeatMode();
            PlaylistMode savedShuffleMode = this.activity.getShuffleMode();
            tempPlaylist = Audio66126_PlaylistManager.getCurrentPlaylist();
            if(tempPlaylist != null) {
               this.activity.playlist = tempPlaylist;
               this.activity.playlist.setRepeatMode(savedRepeatMode);
               this.activity.playlist.setPlaylistMode(savedShuffleMode);
               Audio66126.syncServicePlaylist(this.activity, this.activity.playlist);
               Audio66126.refreshListAdapter(this.activity, this.activity.getListView());
               Audio66126.refreshModeIndicators(this.activity);
               if(playlistsMatch) {
                  this.activity.audioService.setPlaylist(this.activity.playlist);
                  this.activity.audioService.refresh();
               }

               Audio66126 audio = this.activity;
            }

            // The spinner is hidden even when the manager has no current playlist to adopt.
            this.activity.hideRefreshProgress();
         } else if("fr.lornelio.musicinstrumentalmp3.Audio66126.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            ;
         } else if("fr.lornelio.musicinstrumentalmp3.Audio66126.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistStatusText = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS");
            if(playlistStatusText != null) {
               // valueOf throws when the status string is not a PlaylistStatus name.
               PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusText);
               switch(playlistStatus) {
               // Only an expansion error stops the refresh spinner; other statuses change nothing.
               case ERROR_EXPANDING:
                  this.activity.hideRefreshProgress();
                  break;
               default:
                  break;
               }
            }
         }
      }

   }
}
