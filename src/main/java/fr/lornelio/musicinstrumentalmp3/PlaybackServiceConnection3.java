package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Wires the activity to the playback service once bound and reconciles the activity's playlist
 * with the service's.
 */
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
        Audio66159.access$3900();
        if (audio.audioService.getState() == PlaybackState.Paused)
            Audio66159.access$6400(audio);
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A service with no playlist or an empty one adopts the activity's playlist and
            // restores the saved position.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reload();
                AudioService audioservice = audio.audioService;
                Audio66159 audio3 = audio;
                audioservice.restorePosition(Audio66159.access$4600());
            } else if (audio.playlist.isDifferentFrom(playlist)) {
                audio.playlist = playlist;
                audio.audioService.reload();
                AudioService audioservice1 = audio.audioService;
                Audio66159 audio4 = audio;
                audioservice1.restorePosition(Audio66159.access$4600());
                Audio66159 audio5 = audio;
                Audio66159.access$4600();
                PlaylistAdapter playlistadapter = (PlaylistAdapter) audio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Audio66159 audio6 = audio;
            Audio66159.access$4600();
            if (audio.needsInitialSelection) {
                Audio66159.access$7200(audio);
                Audio66159.access$7300(audio);
            }
        }
        Audio66159.access$6700(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the bound flag changes; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
