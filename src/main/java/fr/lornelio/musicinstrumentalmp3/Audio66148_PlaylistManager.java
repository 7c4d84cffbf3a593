/*
 * Loads, expands and saves playlists one request at a time on the IntentService worker thread,
 * announcing each result with broadcasts named under this class's prefix while the extra keys are
 * the shared PlaylistManager ones. Each step stores a PlaylistStatus in a field and in private
 * SharedPreferences, which the static readStatus, isExpanding, isLoadingOrExpanding and isBusy
 * helpers read from other components. The static currentPlaylist carries state between actions:
 * LOAD and EXPAND replace it on success, and EXPAND and SAVE need it set beforehand. CANCEL is
 * handled in onStartCommand so it can interrupt work already in progress.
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

public class Audio66148_PlaylistManager extends IntentService {
  /**
   * Written by onStartCommand on the main thread and read by the worker, hence volatile; it is
   * never cleared here, so it stays set for the rest of this instance's life.
   */
  private volatile boolean cancelled = false;
  /**
   * Last value passed to setStatus; error and not-loaded broadcasts copy it into their STATUS
   * extra.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * The store from the most recent load or save; only that one can be cancelled by CANCEL or
   * onDestroy.
   */
  private volatile PlaylistStore storage;
  /**
   * The expander from the most recent EXPAND, kept so a CANCEL during building can reach it.
   */
  private volatile PlaylistExpander expander;
  /**
   * Static and shared across instances and with getCurrentPlaylist and setCurrentPlaylist; this
   * class replaces it only after a successful LOAD or EXPAND.
   */
  private static Playlist currentPlaylist = null;

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Yields the stored playlist or null and records why in status: FRESH, STALE, NOT_FOUND or
   * ERROR_LOADING. When the store finishes cancelled or failed without an exception, no status is
   * set, so the caller's LOADING remains and null is returned.
   */
  private Playlist loadPlaylist(final String filename, final long maxAge) {
    Playlist playlist = null;

    storage = new PlaylistStore();
    if (storage != null) {
      try {
        // Reading the clock before load measures the age from the start of loading, not its end.
        final long now = System.currentTimeMillis();
        storage.load(this, filename);
        if (!storage.isCancelled() && !storage.isFailed()) {
          final long age = now - storage.timestamp;
          // A stored playlist older than maxAge (when maxAge is positive) is not returned
          if (maxAge > 0L && (age < 0L || age > maxAge)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = storage.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * Returns UNKNOWN until some instance has stored a status; a stored string that is not a
   * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(final ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = context.getSharedPreferences("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains("STATUS")) {
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return status;
  }

  static void setCurrentPlaylist(final Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist or a null or empty filename ends in ERROR_SAVING and an error broadcast;
   * otherwise a new store saves the playlist, then PLAYLIST_SAVED goes out with the filename, or
   * ERROR_SAVING and an error broadcast follow an IOException.
   */
  private void savePlaylist(final Playlist playlist, final String filename) {
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);

      // Assigning storage here makes this save's store the one a later CANCEL or onDestroy
      // inspects.
      storage = new PlaylistStore(playlist);
      if (storage == null) {
        return;
      }
      try {
        storage.save(this, filename);
        setStatus(PlaylistStatus.SAVED);

        Intent intent = new Intent();
        intent.setAction("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
      }
    }
  }

  /**
   * commit writes the STATUS entry synchronously, so other components calling readStatus see the
   * new value before the worker continues.
   */
  private void setStatus(final PlaylistStatus status) {
    this.status = status;
    SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("STATUS", status.name());
        editor.commit();
      }
    }
  }

  /**
   * Reads the status field for the STATUS extra, so the failure status must be set before calling;
   * filename and id extras appear only when non-null.
   */
  private void broadcastError(final String filename, final String playlistId) {
    Intent intent = new Intent();
    intent.setAction("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    sendBroadcast(intent);
  }

  static boolean isExpanding(final ContextWrapper context) {
    return (readStatus(context) == PlaylistStatus.EXPANDING);
  }

  static boolean isLoadingOrExpanding(final ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  /**
   * Counts SAVING and EXPANDING as busy, but not LOADING.
   */
  static boolean isBusy(final ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  public Audio66148_PlaylistManager() {
    // The string passed to super becomes the name of the IntentService worker thread.
    super("Audio66148_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // A running save is not cancelled
    if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
      storage.state = TaskState.CANCELLED;
    }
    // The expander is cancelled if pending or running, independent of the status.
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(final Intent intent) {

    // Requests are processed serially, so no two actions run together in this instance; a null
    // intent does nothing.
    if (intent != null) {
      final String action = intent.getAction();

      if ("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.action.LOAD".equals(action)) {
      // Storing LOADING first lets isLoadingOrExpanding report the load while it runs.
      setStatus(PlaylistStatus.LOADING);

      final String filename = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");
      // Without a MAX_AGE extra the limit is 86400000 ms, that is 24 hours.
      final long maxAge = intent.getLongExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      Playlist playlist = null;

      // Missing filename: an empty string is still sent as the FILENAME extra, a null one is left
      // out.
      if (filename == null || "".equals(filename)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
      } else {
        playlist = loadPlaylist(filename, maxAge);

        // Any cancellation discards even a successfully read playlist, leaves currentPlaylist as
        // it was and reports CANCELLED_LOADING.
        if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
        } else {
          if (playlist != null) {
            // Only broadcast loading completed when a playlist has been loaded
            if (playlist != null) {
              Intent intentLoaded = new Intent();
              intentLoaded.setAction("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.broadcast.PLAYLIST_LOADED");
              intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              intentLoaded.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(intentLoaded);
            }
          } else {
            // STATUS here is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or still
            // LOADING when the store ended cancelled or failed without throwing.
            Intent intentNotLoaded = new Intent();
            intentNotLoaded.setAction("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
            intentNotLoaded.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS", status.name());
            intentNotLoaded.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intentNotLoaded);
          }
        }
      }

      } else if ("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);

      // A local copy of the shared playlist keeps the source fixed even if setCurrentPlaylist runs
      // meanwhile.
      final Playlist expanding = currentPlaylist;
      String playlistId = null;

      Playlist playlist = null;

      if (expanding != null) {
        // The playlist name is what this class sends in every PLAYLIST_ID extra.
        playlistId = expanding.getName();
        // Each resource id falls back to 0 when its extra is missing.
        final int filesResId = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID", 0);
        final int titlesResId = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
        final int descriptionsResId = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        final int trackTypesResId = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        final String filename = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");
        boolean doSave = false;

        // A null filename is not equal to the empty string, so the save flag is still read and
        // savePlaylist later fails with ERROR_SAVING; only an empty string disables saving.
        if (!"".equals(filename)) {
          doSave = intent.getBooleanExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        }
        // A CANCEL that arrived before this point skips building entirely.
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, expanding.getName());
        } else if (expanding != null) {
          final Resources resources = getResources();
          if (resources != null) {
            expander = new PlaylistExpander(this);
            if (expander != null) {
              // All four arrays are read from resources before the expander builds the playlist.
              final String[] files = resources.getStringArray(filesResId);
              final String[] titles = resources.getStringArray(titlesResId);
              final String[] descriptions = resources.getStringArray(descriptionsResId);
              final String[] trackTypes = resources.getStringArray(trackTypesResId);

              // The expanded playlist keeps the name, owner, source and repeat mode of the current
              // one. Only the tracks come from the resource arrays.
              playlist = expander.setName(expanding.getName()).setOwner(expanding.getOwner())
                  .setSource(expanding.getSource()).setRepeatMode(expanding.getRepeatMode())
                  .addTracks(files, titles, descriptions, trackTypes).build();
            }
          }
        }

        // Unlike the check before building, this also catches a CANCEL that set the flag during
        // the build; the inner test keeps a cancellation already reported above from being
        // broadcast twice.
        if (cancelled || (expander != null && expander.isCancelled())) {
          if (status != PlaylistStatus.CANCELLED_EXPANDING) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          if (playlist != null) {
            // EXPANDED is stored and broadcast before any save, so the expansion is announced even
            // if saving then fails.
            setStatus(PlaylistStatus.EXPANDED);

            if (playlist != null) {
              Intent intentExpanded = new Intent();
              intentExpanded.setAction("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              intentExpanded.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID", playlist.getName());
              sendBroadcast(intentExpanded);
            }

            if (doSave) {
              // After a successful save the final stored status is SAVED rather than EXPANDED.
              savePlaylist(playlist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
      } else {
        // Reached when currentPlaylist is null; playlistId is still null, so the broadcast carries
        // no PLAYLIST_ID.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }

      } else if ("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.action.SAVE".equals(action)) {
        // savePlaylist repeats SAVING for valid input or switches to ERROR_SAVING if
        // currentPlaylist or the filename is missing.
        setStatus(PlaylistStatus.SAVING);
        final String filename = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");

        savePlaylist(currentPlaylist, filename);

      } else if ("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.action.CANCEL".equals(action)) {
      // Nothing to do here. This case is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    // Runs on the main thread before the intent joins the queue, so CANCEL reaches the flag, store
    // and expander while an earlier request is still being handled; the queued CANCEL is later a
    // no-op in onHandleIntent.
    if (intent != null && "fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
      cancelled = true;
      if (storage != null) {
        storage.state = TaskState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      // When the service then stops, onDestroy checks the store and expander once more.
      stopSelf();
    }

    return super.onStartCommand(intent, flags, startId);
  }
}
