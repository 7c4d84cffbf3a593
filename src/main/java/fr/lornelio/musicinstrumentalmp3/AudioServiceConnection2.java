/*
 * Connects the activity to the audio service and keeps both sides' playlists in step. On
 * connection it stores the service, marks it bound, refreshes the seek bar, the playback state and
 * the paused display, then compares playlists. If the service already holds a non-empty list that
 * differs, the activity takes the service's list and hands it to its list adapter. If the service
 * has no list, the activity's own list is given to the service. Controls are refreshed at the end
 * of every connection. Disconnection only clears the bound flag and leaves the stored service
 * reference in place.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio66205 owner;

    AudioServiceConnection2(Audio66205 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is cast to ServiceBinder, so a service that returns any other binder type
        // makes this line throw ClassCastException.
        this.owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.owner.serviceBound = true;
        this.owner.updateSeekBar();
        Audio66205.updatePlaybackState();
        if (this.owner.audioService.getPlayerState() == PlaybackState.Paused) {
            Audio66205.showPausedState(this.owner);
        }
        if (this.owner.playlist != null && this.owner.audioService != null) {
            Playlist serviceList = this.owner.audioService.getPlaylist();
            // A missing or empty service playlist counts as nothing worth keeping, so the
            // activity's list wins in that case.
            if (serviceList != null && serviceList.size() != 0) {
                if (this.owner.playlist.differsFrom(serviceList)) {
                    // The adapter gets the same list object that the service holds, so the screen
                    // shows what the service plays.
                    this.owner.playlist = serviceList;
                    this.owner.audioService.refreshPlaylist();
                    AudioService audioService = this.owner.audioService;
                    Audio66205 activity = this.owner;
                    audioService.selectPlaylist(Audio66205.getPlaylistId());
                    Audio66205 activityRef = this.owner;
                    Audio66205.getPlaylistId();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.refreshPlaylist();
                AudioService audioService2 = this.owner.audioService;
                Audio66205 activity = this.owner;
                audioService2.selectPlaylist(Audio66205.getPlaylistId());
            }
            Audio66205 activityRef = this.owner;
            Audio66205.getPlaylistId();
            if (this.owner.scrollToPlaying) {
                Audio66205.updatePlaylistView(this.owner);
                Audio66205.scrollPlaylistToCurrent(this.owner);
            }
        }
        Audio66205.refreshControls(this.owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.owner.serviceBound = false;
    }
}
