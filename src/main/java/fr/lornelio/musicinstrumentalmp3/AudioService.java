/*
 * Plays the tracks of the Playlist that a bound screen hands over, with one MediaPlayer per track.
 * Commands arrive through onStartCommand. play builds a player and prepares it asynchronously, and
 * onPrepared, onCompletion and onError then move the state and the playlist on. Every state change
 * goes through setState, which mirrors it into the playlist, runs a once-a-second position ticker
 * only while Playing and broadcasts STATE_CHANGED. Bundled tracks come from the assets; remote
 * ones come from a downloaded copy when one exists, else by URL.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist a screen hands over, one MediaPlayer track at a time. Screens bind to it for
 * its state and start it with the actions below; it answers with broadcasts.
 */
public final class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * All action, extra and broadcast names share this prefix, and every broadcast carries
     * CATEGORY_DEFAULT.
     */
    private static final String PREFIX = "fr.lornelio.musicinstrumentalmp3.";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    static final String ACTION_PLAY_IF_PAUSED = PREFIX + "audio.action.PLAY_IF_PAUSED";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_AUDIO_ITEM = PREFIX + "extra.AUDIO_ITEM";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    static final String STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String ERROR = PREFIX + "broadcast.ERROR";

    /**
     * Created with the service on the main thread, so the ticker runs there too.
     */
    private final Handler handler = new Handler();
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every second while a track plays.
            if (state == PlayerState.Playing) {
                broadcastPosition(getPosition());
                handler.postDelayed(this, 1000L);
            }
        }
    };

    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlayerState state = PlayerState.Stopped;
    /**
     * Sent with every STATE_CHANGED so receivers know which player type the state is for; any
     * intent carrying the extra updates it.
     */
    private int playerType;
    private boolean autoPlay;
    /**
     * True when the current track plays by URL; set by play.
     */
    private boolean streaming;

    @Override
    public IBinder onBind(Intent intent) {
        // Without the extra, the previous type stays.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without an action, does nothing.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            if (action.equals(ACTION_PLAY)) {
                // The paused track resumes; with no current track the playlist starts at its first.
                int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : -1);
                // Example: paused on index 2, a PLAY without TRACK_INDEX defaults to the current
                // index 2, finds the same item and resumes. A PLAY for index 3 starts track 3
                // afresh. With no playlist, the index defaults to -1.
                if (state == PlayerState.Paused && playlist != null && AudioItem.isSame(playlist.getItem(index), currentItem)) {
                    resume();
                } else {
                    // Math.max turns -1 into 0. play then returns at once if there is no playlist
                    // or the index is out of range.
                    play(Math.max(index, 0));
                }
            } else if (action.equals(ACTION_PAUSE)) {
                // A PAUSE while Preparing or Stopped is ignored.
                if (state == PlayerState.Playing) {
                    player.pause();
                    setState(PlayerState.Paused);
                }
            } else if (action.equals(ACTION_STOP)) {
                stopPlayback();
            } else if (action.equals(ACTION_NEXT)) {
                // MANUAL marks a skip asked for by command; a track that ends on its own passes
                // null instead.
                advance(AdvanceReason.MANUAL);
            } else if (action.equals(ACTION_PREVIOUS)) {
                if (playlist != null) {
                    playlist.previous();
                    // play restarts whatever index previous leaves current.
                    play(playlist.getCurrentIndex());
                }
            } else if (action.equals(ACTION_PLAY_IF_PAUSED)) {
                // Resumes only the track that was paused, as handed back after an ad.
                AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
                // A null item matches only when currentItem is null too.
                if (state == PlayerState.Paused && AudioItem.isSame(item, currentItem)) {
                    resume();
                }
            }
        }
        // If the system kills the service, it is not recreated until a new command comes.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases the player and broadcasts Stopped.
        stopPlayback();
        super.onDestroy();
    }

    String getPlayAction() {
        return ACTION_PLAY;
    }

    String getPauseAction() {
        return ACTION_PAUSE;
    }

    String getStopAction() {
        return ACTION_STOP;
    }

    String getNextAction() {
        return ACTION_NEXT;
    }

    String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    Playlist getPlaylist() {
        return playlist;
    }

    /**
     * This does not push the player state into the new playlist; refresh does.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Called after a screen handed over or changed the playlist: it shows the player's state.
     */
    void refresh() {
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    PlayerState getState() {
        return state;
    }

    /**
     * Also true while Preparing, so a track that is still loading counts.
     */
    boolean hasTrack() {
        return state != PlayerState.Stopped;
    }

    boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    boolean isPaused() {
        return state == PlayerState.Paused;
    }

    boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    boolean isStreaming() {
        // Reads false once stopped, even though streaming keeps its last value.
        return streaming && hasTrack();
    }

    void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    boolean isAutoPlayRequested() {
        return autoPlay;
    }

    String getNowPlayingText() {
        return hasTrack() && currentItem != null ? currentItem.getTitle() : "";
    }

    /**
     * Milliseconds into the track, or -1 while none is ready.
     */
    int getPosition() {
        // isReady leaves out Preparing and Stopped, when the player has no prepared track to ask.
        return isReady() ? player.getCurrentPosition() : -1;
    }

    int getDuration() {
        return isReady() ? player.getDuration() : -1;
    }

    void seekTo(int position) {
        // Ignored until the track is prepared. The new position is broadcast at once rather than
        // at the next tick.
        if (isReady()) {
            player.seekTo(position);
            broadcastPosition(position);
        }
    }

    /**
     * The repeat and shuffle modes are the playlist's, which next and previous follow.
     */
    RepeatMode getRepeatMode() {
        // Without a playlist, the repeat mode reads as OFF and the playlist mode as SEQUENTIAL.
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reached from the prepareAsync call in play.
        mp.start();
        setState(PlayerState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A null reason marks the natural end of a track.
        advance(null);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true tells MediaPlayer that the error is handled, so onCompletion is not
        // called as well.
        return true;
    }

    private boolean isReady() {
        // Paused counts as ready because the player still holds a prepared track.
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    /**
     * Moves on as the playlist's repeat mode says (null reason: the track ended); past the last
     * track it stops.
     */
    private void advance(AdvanceReason reason) {
        // When next reports false, playback stops rather than replaying.
        if (playlist != null && playlist.next(reason)) {
            play(playlist.getCurrentIndex());
        } else {
            stopPlayback();
        }
    }

    private void play(int index) {
        // An invalid index changes nothing, and the current track keeps playing.
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }
        playlist.setCurrentIndex(index);
        // The old player is released before the new one is made, so two never play at once.
        releasePlayer();
        currentItem = playlist.getItem(index);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // Receivers hear of the new track and its title before preparation starts.
        sendBroadcast(broadcast(TRACK_CHANGED));
        sendBroadcast(broadcast(NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, currentItem.getTitle()));
        setState(PlayerState.Preparing);
        try {
            // Bundled tracks sit in the assets under the playlist's folder; the others play from
            // their downloaded copy if there is one, else by URL.
            String cached = currentItem.isAsset() ? null : AudioCacheMap.getCachedFile(currentItem.getUri());
            // Assets never stream; a remote track streams only when it has no downloaded copy.
            streaming = !currentItem.isAsset() && cached == null;
            if (cached != null) {
                player.setDataSource(cached);
            } else if (streaming) {
                player.setDataSource(currentItem.getUri());
            } else {
                String folder = playlist.getFolder();
                // With folder "songs" and uri "a.mp3", the asset path is "songs/a.mp3"; a null or
                // empty folder leaves "a.mp3".
                String path = folder == null || folder.length() == 0 ? currentItem.getUri() : folder + "/" + currentItem.getUri();
                AssetFileDescriptor fd = getAssets().openFd(path);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // It is safe to close the descriptor as soon as setDataSource returns.
                fd.close();
            }
            // Returns at once; onPrepared or onError follows.
            player.prepareAsync();
        } catch (IOException e) {
            // A missing asset or an unusable source lands here: playback stops and ERROR is sent.
            fail();
        }
    }

    private void resume() {
        // Only called when the state is Paused, which follows a pause of the live player.
        player.start();
        setState(PlayerState.Playing);
    }

    private void stopPlayback() {
        releasePlayer();
        setState(PlayerState.Stopped);
    }

    private void fail() {
        String title = currentItem != null ? currentItem.getTitle() : "";
        stopPlayback();
        // The title goes into the R.string.unable_to_play_track message of the ERROR broadcast.
        sendBroadcast(broadcast(ERROR).putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play_track, title)));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Cleared so a second release does nothing.
            player = null;
        }
    }

    private void setState(PlayerState state) {
        this.state = state;
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        // Removing first keeps at most one ticker queued, even when Playing is set twice in a row.
        handler.removeCallbacks(positionTicker);
        if (state == PlayerState.Playing) {
            handler.postDelayed(positionTicker, 1000L);
        }
        sendBroadcast(broadcast(STATE_CHANGED).putExtra(EXTRA_STATE, state.name()).putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    private void broadcastPosition(int position) {
        sendBroadcast(broadcast(POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, position));
    }

    private static Intent broadcast(String action) {
        return new Intent(action).addCategory(Intent.CATEGORY_DEFAULT);
    }
}
