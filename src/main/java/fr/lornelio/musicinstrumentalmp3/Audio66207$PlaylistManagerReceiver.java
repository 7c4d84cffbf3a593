/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist and takes the repeat and shuffle modes stored in preferences. It is then
 * merged into the service and shown in the list, and it is handed to the service when the service
 * held no playlist or the same playlist before the swap. A load failure starts an expansion, and
 * an expansion result or an expansion error hides the refresh progress. The new playlist comes
 * from the manager's static holder, not from the intent.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66207$PlaylistManagerReceiver extends BroadcastReceiver {
final Audio66207 activity;
public Audio66207$PlaylistManagerReceiver(Audio66207 activity) {
super();
this.activity = activity;
}
@Override public void onReceive(Context context, Intent intent) {
String action = intent.getAction();
if("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
// This is computed before the activity's playlist is replaced, because isSamePlaylist must compare
// against the old one.
boolean activePlaylist =
(activity.audioService != null && (activity.audioService.getPlaylist() == null || 
activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
// The modes are read from preferences first, so the incoming playlist cannot override the user's
// shuffle and repeat choice.
RepeatMode repeatMode = activity.getRepeatMode();
PlaylistMode playlistMode = activity.getPlaylistMode();
Playlist incoming = Audio66207_PlaylistManager.getPlaylist();
if(incoming != null) {
activity.playlist = incoming;
activity.playlist.setRepeatMode(repeatMode);
activity.playlist.setPlaylistMode(playlistMode);
activity.syncServicePlaylist(activity.playlist);
activity.updateListAdapter(activity.getListView());
activity.updateShuffleIndicator(activity.getPlaylistMode());
activity.updateRepeatIndicator(activity.getRepeatMode());
// Only the load path saves here; expandPlaylist already asks the manager to save after expanding.
activity.savePlaylist();
if(activePlaylist) {
activity.audioService.setPlaylist(activity.playlist);
activity.audioService.refresh();
}
activity.updateSeekBar();
if(activity.audioService != null && 
activity.isPlayingPlaylist()) {
// A playlist reloaded while the service is paused restarts the ticker, as a Paused state broadcast
// would.
if(activity.audioService.getState() == PlayerState.Paused) {
if(activity.ticker != null) {
activity.ticker.start();
}
}
}
}
} else if("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
// When no saved playlist can be loaded, the activity asks the manager to build one from the
// resource arrays.
activity.expandPlaylist();
} else if("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
boolean startPlaying =
(activity.audioService != null && (activity.audioService.getPlaylist() == null || 
activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
RepeatMode repeatMode = activity.getRepeatMode();
PlaylistMode playlistMode = activity.getPlaylistMode();
Playlist incoming = Audio66207_PlaylistManager.getPlaylist();
if(incoming != null) {
activity.playlist = incoming;
activity.playlist.setRepeatMode(repeatMode);
activity.playlist.setPlaylistMode(playlistMode);
activity.syncServicePlaylist(activity.playlist);
activity.updateListAdapter(activity.getListView());
activity.updateShuffleIndicator(activity.getPlaylistMode());
activity.updateRepeatIndicator(activity.getRepeatMode());
if(startPlaying) {
activity.audioService.setPlaylist(activity.playlist);
activity.audioService.refresh();
}
}
// This runs even when the manager returned no playlist, so the progress indicator is hidden after
// every expansion result.
activity.hideRefreshProgress();
} else if("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
} else if("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.broadcast.ERROR".equals(action)) {
final String stateName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS");
if(stateName != null) {
// valueOf throws if the status extra is not a PlaylistStatus name.
PlaylistStatus status = PlaylistStatus.valueOf(stateName);
switch(status) {
// Only an expansion error needs handling, to stop the refresh progress that expandPlaylist
// started.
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
