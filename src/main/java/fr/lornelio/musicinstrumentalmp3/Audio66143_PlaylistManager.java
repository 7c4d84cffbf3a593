/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread. Load reads a stored
 * playlist through PlaylistStore and keeps it only if it is young enough. Expand appends tracks
 * from string-array resources to the current playlist and may then save it, and save writes the
 * current playlist. The playlist lives in a static field shared across instances. Each step
 * records a PlaylistStatus in a volatile field and in private SharedPreferences, which the static
 * getters read, and each outcome is broadcast; cancel is handled on the main thread in
 * onStartCommand.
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
 * An {@link IntentService} that loads, expands and saves playlists on a separate
 * handler thread and reports the results by broadcast.
 */
public class Audio66143_PlaylistManager extends IntentService {

    /**
     * Preferences file holding the last status under statusKey, written by setStatus and read by
     * getStatus through any component's context.
     */
    private static final String sharedPrefsFileName =
            "fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager";
    private static final String statusKey = "STATUS";

    /**
     * All result actions share this prefix, and each broadcast adds the default category, so
     * receivers filter on both.
     */
    private static final String broadcastKey = "fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.broadcast";
    private static final String broadcastNotLoaded = broadcastKey + ".PLAYLIST_NOT_LOADED";
    private static final String broadcastLoaded = broadcastKey + ".PLAYLIST_LOADED";
    private static final String broadcastSaved = broadcastKey + ".PLAYLIST_SAVED";
    private static final String broadcastExpanded = broadcastKey + ".PLAYLIST_EXPANDED";
    private static final String broadcastError = broadcastKey + ".ERROR";

    /**
     * The public names are both input keys for request intents and keys on result broadcasts.
     */
    private static final String extraKey = "fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra";
    public static final String extraStatus = extraKey + ".STATUS";
    public static final String extraFileName = extraKey + ".FILENAME";
    public static final String extraMaxAgeMilliSecs = extraKey + ".MAX_AGE_MILLISECS";
    public static final String extraSaveAfterExpanding = extraKey + ".SAVE_AFTER_EXPANDING";
    public static final String extraPlaylistId = extraKey + ".PLAYLIST_ID";
    public static final String extraFilesResId = extraKey + ".FILES_RES_ID";
    public static final String extraTitlesResId = extraKey + ".TITLES_RES_ID";
    public static final String extraDescriptionsResId = extraKey + ".DESCRIPTIONS_RES_ID";
    public static final String extraTrackTypesResId = extraKey + ".TRACK_TYPES_RES_ID";

    /**
     * Request actions matched in onHandleIntent; other actions are ignored.
     */
    private static final String actionLoad =      "fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.action.LOAD";
    private static final String actionSave =      "fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.action.SAVE";
    private static final String actionExpand =    "fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.action.EXPAND";
    private static final String actionCancel =    "fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.action.CANCEL";

    // Default maximum age of a loaded playlist: one day
    private static final long defaultMaxAgeMilliSecs = 86400000L;

    /**
     * Playlist shared by all instances in the process; load and expand replace it only on success,
     * and expand and save read it, so an expand needs an earlier successful load or
     * setCurrentPlaylist call.
     */
    private static Playlist currentPlaylist = null;

    // Thread-safe operations: Volatile (guarantees 'happens-before' relationships)
    private volatile boolean cancelled;
    /**
     * Set together with the stored copy in setStatus; broadcastError, the not-loaded broadcast and
     * onDestroy read this field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the task last started so the main thread can cancel it in onStartCommand or onDestroy;
     * volatile makes the worker's assignment visible there.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;

    public Audio66143_PlaylistManager() {
        super("Audio66143_PlaylistManager");
    }

    /**
     * Reads the stored status, so it reflects the last setStatus of any instance, even a destroyed
     * one.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replaces the shared playlist with no status change or broadcast.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * The field is set, then the preferences are written with commit, which is synchronous, so
     * getStatus already returns the new value when the following broadcast arrives.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        final SharedPreferences sharedPrefs = getSharedPreferences(sharedPrefsFileName, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            final SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(statusKey, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Before any status is stored the result is UNKNOWN; a stored name is mapped back to the enum
     * with valueOf.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPrefs = wrapper.getSharedPreferences(sharedPrefsFileName, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(statusKey)) {
            status = PlaylistStatus.valueOf(sharedPrefs.getString(statusKey, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Uses the current status field, so callers set the error or cancel status first; file name
     * and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String id) {
        final Intent intent = new Intent();
        intent.setAction(broadcastError);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extraStatus, status.name());
        if (filename != null) {
            intent.putExtra(extraFileName, filename);
        }
        if (id != null) {
            intent.putExtra(extraPlaylistId, id);
        }
        sendBroadcast(intent);
    }

    /**
     * A null playlist or a null or empty file name fails with ERROR_SAVING; otherwise the playlist
     * goes into a new PlaylistStore, which also becomes the cancellable task.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    final Intent intent = new Intent();
                    intent.setAction(broadcastSaved);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(extraFileName, filename);
                    sendBroadcast(intent);

                } catch (IOException e) {
                    e.printStackTrace();

                    // An IOException ends in ERROR_SAVING and an error broadcast naming the file.
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Returns the playlist only when the load was neither cancelled nor failed and passed the age
     * check; otherwise null, with the status set to STALE, NOT_FOUND or ERROR_LOADING, or left as
     * LOADING after a cancel or failure.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist p = null;
        store = new PlaylistStore();
        if (store != null) {
            long startTime = -1L;
            try {
                // The age is measured from the start of this load back to store.timestamp.
                startTime = System.currentTimeMillis();
                store.load(this, filename);
                if (store.isCancelled() || store.isFailed()) {
                    // Cancelled or failed: no playlist is returned
                } else {
                    long age = startTime - store.timestamp;
                    // Zero or less disables the check. With the default 86400000, an age of
                    // 90000000 makes the playlist STALE, as does any negative age from a timestamp
                    // later than the start.
                    if (maxAgeMilliSecs > 0L && (age < 0L || age > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        p = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ffe) {
                // Caught before IOException, its superclass, so a missing file gives NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A running or pending load is cancelled unless the status is SAVING, letting a save finish; a
     * running or pending expander is cancelled in any case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && store != null && (store.isRunning() || store.isPending())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread in arrival order; each action sets a starting status, works
     * synchronously, then sets the final status and broadcasts.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (actionLoad.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(extraFileName);
                // Without the extra the one-day default applies; 0 accepts any age.
                long maxAgeMilliSecs = intent.getLongExtra(extraMaxAgeMilliSecs, defaultMaxAgeMilliSecs);
                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancel is checked before the result, so a cancel through the flag, the store
                    // or an earlier expander wins even if a playlist was read.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist == null) {
                        final Intent loadedIntent = new Intent();
                        loadedIntent.setAction(broadcastNotLoaded);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedIntent.putExtra(extraStatus, status.name());
                        loadedIntent.putExtra(extraFileName, filename);
                        sendBroadcast(loadedIntent);
                    } else {
                        if (loadedPlaylist != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(broadcastLoaded);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting so receivers can read it; the status stays
                            // FRESH.
                            setCurrentPlaylist(loadedPlaylist);
                            loadedIntent.putExtra(extraFileName, filename);
                            sendBroadcast(loadedIntent);
                        }
                    }
                } else {
                    // A null or empty file name fails before any store is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (actionExpand.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                String playlistId = null;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // The playlist name serves as the id in the error and expanded broadcasts.
                    playlistId = playlist.getName();
                    Playlist expandedPlaylist = null;
                    // Each id names a string-array resource; an absent extra reads as 0.
                    final int filesResId = intent.getIntExtra(extraFilesResId, 0);
                    final int titlesResId = intent.getIntExtra(extraTitlesResId, 0);
                    final int descriptionsResId = intent.getIntExtra(extraDescriptionsResId, 0);
                    final int trackTypesResId = intent.getIntExtra(extraTrackTypesResId, 0);
                    final String filename = intent.getStringExtra(extraFileName);
                    // An empty file name turns the save off; a null one leaves the flag to decide,
                    // and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(extraSaveAfterExpanding, false);
                    // A cancel raised before this point is reported and the method returns, so
                    // nothing below runs; a later cancel is seen through expander.isCancelled().
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getName());
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The new expander replaces any earlier one, so onStartCommand and
                            // onDestroy cancel this one.
                            expander = new PlaylistExpander(this);
                            if (expander != null) {
                                String[] filenames = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The builder copies tracks, playlist mode, repeat mode, name and
                                // source from the current playlist, then adds the four resource
                                // arrays.
                                expandedPlaylist = expander.setTracks(playlist.getTracks()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).
                                        setName(playlist.getName()).setSource(playlist.getSource()).addTracks(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel seen by the expander wins over a built playlist; a null result
                    // without cancel is an expand error.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(broadcastExpanded);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            expandedIntent.putExtra(extraPlaylistId, expandedPlaylist.getName());
                            sendBroadcast(expandedIntent);
                        }
                        // The save runs after the expanded broadcast, so receivers see EXPANDED
                        // before SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (actionSave.equals(action)) {
                // savePlaylist then sets SAVING or ERROR_SAVING itself.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(extraFileName));
            } else if (actionCancel.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker is busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && actionCancel.equals(intent.getAction())) {
            // Never cleared in this class, so later loads and expands on this instance also report
            // cancellation.
            cancelled = true;
            if (store != null) {
                store.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf asks the system to destroy the service, leading to onDestroy; the cancel
            // intent still goes to the superclass, and onHandleIntent does nothing for it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
