/*
 * Takes the bound playback service and refreshes the owner's controls. It then reconciles the
 * owner's playlist with the one the service holds and performs any pending first-track selection.
 * The mode indicators are refreshed last, whether or not a playlist exists.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {
    final Audio66159 audio;

    PlaybackServiceConnection3(Audio66159 owner) {
        audio = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        audio.serviceBound = true;
        audio.refreshControls();
        Audio66159 audio1 = audio;
        // A paused service gets the ticker started, since no playback is driving updates.
        if (audio.audioService.getState() == PlaybackState.Paused)
            Audio66159.startTicker(audio);
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // An empty service adopts the owner's playlist; a matching one replaces the owner's
            // copy so both share the service's instance; a different non-empty one is left
            // untouched.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reload();
                AudioService audioservice = audio.audioService;
                Audio66159 audio3 = audio;
                audioservice.restorePosition(false);
            } else if (audio.playlist.isSamePlaylist(playlist)) {
                audio.playlist = playlist;
                audio.audioService.reload();
                AudioService audioservice1 = audio.audioService;
                Audio66159 audio4 = audio;
                audioservice1.restorePosition(false);
                Audio66159 audio5 = audio;
                PlaylistAdapter playlistadapter = (PlaylistAdapter) audio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Audio66159 audio6 = audio;
            // The pending flag is cleared after the first track plays, so a reconnect does not
            // restart it.
            if (audio.needsInitialSelection) {
                Audio66159.playFirstTrack(audio);
                Audio66159.clearPlaylistPending(audio);
            }
        }
        Audio66159.refreshModeIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; the service reference stays set.
        audio.serviceBound = false;
    }
}
