/*
 * Handles playlist load, expand and save requests in order on the IntentService worker thread,
 * around a static current playlist. LOAD reads a file through a PlaylistStorage and applies an age
 * check. EXPAND copies the current playlist into a PlaylistBuilder and appends tracks from
 * string-array resources. SAVE writes the current playlist to a file. Every status change is
 * committed to private shared preferences under STATUS, which the static query helpers read.
 * Results are sent as broadcasts, and a CANCEL intent is handled in onStartCommand on the main
 * thread.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio66185_PlaylistManager extends IntentService {

    /**
     * Storage from the latest load or save. It is held in a volatile field so main-thread
     * callbacks can set its state to cancelled during work on the worker thread.
     */
    private volatile PlaylistStorage playlistStore;
    /**
     * Builder from the latest EXPAND. It is never cleared, so a cancelled builder also makes a
     * later LOAD report CANCELLED_LOADING.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Set by a CANCEL intent and not cleared. From then on, LOAD requests end in
     * CANCELLED_LOADING, and EXPAND requests with a current playlist end in CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    /**
     * Shared with the rest of the app through getPlaylist and setPlaylist. The broadcasts carry
     * only a filename or id.
     */
    private static Playlist playlist;

    /**
     * Most recent status in this instance. It feeds the STATUS extras and lets onDestroy leave a
     * running save untouched.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio66185_PlaylistManager() {
        super("Audio66185_PlaylistManager");
    }

    /**
     * Returns null until a LOAD, an EXPAND or setPlaylist has stored a playlist.
     */
    static Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Returns the stored playlist only if the load was not cancelled or failed and its age is
     * acceptable. Otherwise it returns null with STALE, NOT_FOUND or ERROR_LOADING. If the store
     * reports cancelled or failed, the status stays at the caller's LOADING.
     */
    private Playlist loadPlaylist(final String filename, long maxAge) {
        Playlist playlist = null;

        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // Read before loading, so the time spent reading the file does not make the
                // playlist look older.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);

                if (!playlistStore.isCancelled()) {
                    if (!playlistStore.isFailed()) {
                        // quick age check
                        final long age = now - playlistStore.timestamp;
                        // Example: maxAge 86400000 and a timestamp 90000000 ms before now give an
                        // age of 90000000, which is greater than maxAge, so the result is STALE. A
                        // future timestamp gives a negative age and is also STALE. A maxAge of 0
                        // or below turns the check off.
                        if (maxAge > 0L && (age < 0L || age > maxAge)) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            // A null result here is still marked FRESH, and the caller then
                            // broadcasts PLAYLIST_NOT_LOADED.
                            playlist = playlistStore.readPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // A missing file gets its own status, which the caller passes on in the STATUS
                // extra of PLAYLIST_NOT_LOADED.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status most recently committed by setStatus under this preferences name. Returns
     * UNKNOWN when nothing has been stored.
     */
    static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings =
                contextWrapper.getSharedPreferences("fr.lornelio.musicinstrumentalmp3.Audio66185.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the playlist that a later EXPAND or SAVE uses, without a LOAD.
     */
    static void setPlaylist(Playlist list) {
        Audio66185_PlaylistManager.playlist = list;
    }

    /**
     * The save goes ahead only with a non-null list and a non-empty filename. Anything else, or an
     * IOException, leads to ERROR_SAVING and an error broadcast that includes the filename when it
     * is non-null.
     */
    private void savePlaylist(Playlist list, final String playlistFilename) {
        if (list != null && playlistFilename != null && !"".equals(playlistFilename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStorage(list);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, playlistFilename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("fr.lornelio.musicinstrumentalmp3.Audio66185.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", playlistFilename);

                    sendBroadcast(broadcastIntent);
                    // Returning here keeps a successful save from reaching the error tail.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFilename, null);
    }

    /**
     * commit() is synchronous, so once this returns the static helpers read the new status.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        SharedPreferences settings =
                getSharedPreferences("fr.lornelio.musicinstrumentalmp3.Audio66185.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", s.name());
                editor.commit();
            }
        }
    }


    /**
     * The STATUS extra is the field's current value, so each caller sets its error status before
     * calling this.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("fr.lornelio.musicinstrumentalmp3.Audio66185.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS", status.name());
        if (playlistFilename != null) {
            broadcastIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", playlistFilename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = loadStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = loadStatus(contextWrapper);
        // EXPANDING is reported as loading.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = loadStatus(contextWrapper);
        // EXPANDING is reported as saving too, so both helpers return true while an expansion
        // runs.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is not interrupted. Otherwise a pending or running storage is
        // cancelled by writing its state field.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskCancelState.CANCELLED;
            }
        }
        // The builder is cancelled in every status.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("fr.lornelio.musicinstrumentalmp3.Audio66185.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is recorded first, so isLoading is already true while the extras are
                // checked.
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");
                // If the extra is absent, the maximum age is 86400000 ms. A value of 0 or less
                // disables the age check.
                final long maxage = intent.getLongExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (playlistFilename != null && !"".equals(playlistFilename)) {
                    Playlist playlist = loadPlaylist(playlistFilename, maxage);

                    // report a cancellation of the service or of a running task
                    if (!cancelled &&
                            (playlistStore == null || !playlistStore.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        // A cancelled service, storage or builder makes this request
                        // CANCELLED_LOADING. That holds even if a playlist was read, and the
                        // static playlist keeps its old value.
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("fr.lornelio.musicinstrumentalmp3.Audio66185.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before sending, so a receiver calling getPlaylist gets
                                // the new playlist.
                                Audio66185_PlaylistManager.playlist = playlist;
                                broadcastIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", playlistFilename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("fr.lornelio.musicinstrumentalmp3.Audio66185.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status sent can be STALE, NOT_FOUND, ERROR_LOADING, FRESH with a
                            // null playlist, or LOADING after a failed storage.
                            broadcastIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", playlistFilename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // cancelled while loading
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    }
                } else {
                    // no filename given
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            } else if ("fr.lornelio.musicinstrumentalmp3.Audio66185.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the static playlist. If there is none, the request ends in
                // ERROR_EXPANDING.
                Playlist source = Audio66185_PlaylistManager.playlist;
                Playlist playlist = null;
                String playlistId = null;
                if (source != null) {
                    playlistId = source.getId();
                    // Absent extras give 0. That is never a valid resource id, so getStringArray
                    // would throw Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descResId = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String playlistFilename = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // Saving is turned off only by an empty filename. With a null filename the
                    // flag is still read, and savePlaylist later fails with ERROR_SAVING.
                    if (!"".equals(playlistFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    if (!cancelled) {
                        if (source != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                expander = new PlaylistBuilder(source.getId(), source.getName());
                                if (expander != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // The builder starts from the source's id and name. It then
                                    // takes the description, tracks, current index and options,
                                    // appends tracks from the four resource arrays in that order,
                                    // and builds a new playlist.
                                    playlist = expander.setDescription(source.getDescription())
                                            .setTracks(source.getTracks())
                                            .setCurrentIndex(source.getCurrentIndex())
                                            .setOptions(source.getOptions())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    } else {
                        // This is reached only when CANCEL arrived before building began.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
                    }

                    // The builder may be cancelled from the main thread while it builds. The
                    // result is then discarded and the static playlist stays unchanged.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("fr.lornelio.musicinstrumentalmp3.Audio66185.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the static playlist before the broadcast means receivers
                            // see the expanded version.
                            Audio66185_PlaylistManager.playlist = playlist;
                            broadcastIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // After the EXPANDED broadcast, the optional save moves the status on
                        // through SAVING to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, playlistFilename);
                        }
                        return;
                    }
                }
                // This is reached without a current playlist, when getResources returns null, or
                // when build returns null.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            } else if ("fr.lornelio.musicinstrumentalmp3.Audio66185.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // The playlist saved is whatever is static at the time this request runs.
                Playlist list = Audio66185_PlaylistManager.playlist;
                final String filename = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");
                savePlaylist(list, filename);
            } else if ("fr.lornelio.musicinstrumentalmp3.Audio66185.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here, before the intent is queued, so it can stop work already
            // running on the worker thread.
            if ("fr.lornelio.musicinstrumentalmp3.Audio66185.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskCancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, and onDestroy repeats the cancellation of any pending
                // or running task.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is passed to the superclass to be queued for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
