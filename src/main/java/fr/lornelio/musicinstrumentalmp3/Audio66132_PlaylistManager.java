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
 * Background service that loads, expands and saves the current playlist,
 * keeps its status in the shared preferences and broadcasts the outcome.
 */
public class Audio66132_PlaylistManager extends IntentService {

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * writes these fields on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives this service instance and is shared with every caller of
	 * getPlaylist while the process lives.
	 */
	private static Playlist currentPlaylist = null;
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;

	/** Public constructor that must be defined
	 */
	public Audio66132_PlaylistManager() {
		super("Audio66132_PlaylistManager");
	}

	/**
	 * Convenience method that returns the current playlist.
	 */
	static Playlist getPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Load the playlist stored in the given file. Returns null when loading
	 * fails or the stored playlist is older than maxAge (if maxAge is positive).
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;

		store = new PlaylistStore();
		if (store != null)
		{
			try {
				// Taken before loading, so the time spent reading the file does not count toward
				// the age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				// A cancelled or failed load returns null and leaves the status at LOADING; the
				// caller checks for cancelling itself.
				if (store.isCancelled() || store.isFailed()) {
				}
				else
				{
					long age = now - store.timestamp;
					// A timestamp in the future gives a negative age and is also stale. With
					// maxAge 86400000 ms (24 h), a playlist saved 25 h earlier has age 90000000
					// and is stale; a maxAge of 0 or less skips the check.
					if (maxAge > 0 && (age < 0 || age > maxAge))
						setStatus(PlaylistStatus.STALE);
					else
					{
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} // end if !null

		return playlist;
	}

	/**
	 * Get the stored status of the playlist.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager", Context.MODE_PRIVATE);
		// With no stored value the result is UNKNOWN; a stored name that is not a PlaylistStatus
		// constant makes valueOf throw IllegalArgumentException.
		if (sp != null && sp.contains("STATUS"))
			value = PlaylistStatus.valueOf(sp.getString("STATUS", value.name()));
		return value;
	}

	/**
	 * Convenience method that set the current playlist.
	 */
	static void setPlaylist(Playlist value)
	{
		currentPlaylist = value;
	}

	/**
	 * Save the playlist to the given file and broadcast the result.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, a null or empty filename, or an IOException from save all end in
		// ERROR_SAVING; only success returns early.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store == null)
				return;

			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				Intent playlistSaved = new Intent();
				playlistSaved.setAction("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.broadcast.PLAYLIST_SAVED");
				playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
				playlistSaved.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(playlistSaved);

				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Set the status of the whole service.
	 */
	private void setStatus(PlaylistStatus value)
	{
		// The field is set first because the error and not-loaded broadcasts send it; commit
		// writes synchronously, so getStatus sees the new value once this returns.
		status = value;
		SharedPreferences sp = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor sped = sp.edit();
			if (sped != null)
			{
				sped.putString("STATUS", value.name());
				sped.commit();
			}
		}
	}

	/**
	 * Broadcast an error with the current status, and the filename and
	 * playlist id when given.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent playlistError = new Intent();
		playlistError.setAction("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.broadcast.ERROR");
		playlistError.addCategory(Intent.CATEGORY_DEFAULT);
		playlistError.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			playlistError.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			playlistError.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(playlistError);
	}

	/**
	 * Utility check to test if the service is currently expanding playlists.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus value = getStatus(context);
		return value == PlaylistStatus.EXPANDING;
	}

	/**
	 * Convenience method that returns true if the service is currently loading or expanding.
	 */
	static boolean isActive(ContextWrapper context)
	{
		PlaylistStatus value = getStatus(context);
		return value == PlaylistStatus.LOADING || value == PlaylistStatus.EXPANDING;
	}

	/**
	 * Convenience method that returns true if the service is currently saving or expanding.
	 */
	static boolean isBusy(ContextWrapper context)
	{
		PlaylistStatus value = getStatus(context);
		return value == PlaylistStatus.SAVING || value == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancel any pending work, except a save in progress.
	 */
	@Override
	public void onDestroy() {
		// When the status is SAVING the store is left running; the expander is cancelled in every
		// case.
		if (status != PlaylistStatus.SAVING)
		{
			if (store != null && (store.isPending() || store.isRunning()))
				store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handle the load, expand and save actions.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null)
		{
			// IntentService passes intents here one at a time on a worker thread, so load, expand
			// and save never overlap within one instance.
			final String action = intent.getAction();

			if ("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");
				// The default is one day: 24 × 60 × 60 × 1000 = 86400000 ms.
				final long maxAge = intent.getLongExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after loading, so a cancel that arrives during the load wins over
					// its result. The cancelled flag is never reset, so every later load in this
					// instance is reported as cancelled.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							// Announce that the loaded playlist is available.
							Intent playlistLoaded = new Intent();
							playlistLoaded.setAction("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.broadcast.PLAYLIST_LOADED");
							playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting, so receivers calling getPlaylist
							// already get the new playlist.
							setPlaylist(playlist);
							playlistLoaded.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(playlistLoaded);
						}
						else
						{
							Intent playlistNotLoaded = new Intent();
							playlistNotLoaded.setAction("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Here the status is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING
							// when the store failed.
							playlistNotLoaded.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS", status.name());
							playlistNotLoaded.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(playlistNotLoaded);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				return;
			}

			if ("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				final Playlist current = currentPlaylist;

				if (current != null)
				{
					// Read before expansion, so error broadcasts name the playlist that was being
					// expanded.
					final String playlistId = current.getName();
					// All four resource ids must be given; 0 is never a valid resource id, and
					// getStringArray throws Resources.NotFoundException for it.
					final int filesId = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descrsId = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int tracktypeIds = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");
					// A missing filename passes this test, and savePlaylist then reports
					// ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getName());
						return;
					}
					else if (current != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							expander = new PlaylistExpander(this);
							if (expander != null)
							{
								final String[] files = resources.getStringArray(filesId);
								final String[] titles = resources.getStringArray(titlesId);
								final String[] descrs = resources.getStringArray(descrsId);
								final String[] tracktypes = resources.getStringArray(tracktypeIds);
								playlist = expander.setTracks(current.getTracks())
										.setName(current.getName())
										.setOwner(current.getOwner())
										.setSource(current.getSource())
										.addTracks(files, titles, descrs, tracktypes)
										.build();
							}
						}
					}

					// Tested before the result, so a cancel during build wins even when a playlist
					// came back.
					if (expander != null && expander.isCancelled()) // the expansion may have been cancelled meanwhile
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						// Announce that the expanded playlist is available.
						if (playlist != null)
						{
							Intent playlistExpanded = new Intent();
							playlistExpanded.setAction("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							setPlaylist(playlist);
							playlistExpanded.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID", playlist.getName());
							sendBroadcast(playlistExpanded);
						}

						// The status then moves from EXPANDED to SAVING and on to SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				return;
			}

			if ("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.action.SAVE".equals(action))
			{
				// Set before saving, so onDestroy leaves the save running.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME"));
				return;
			}

			// Cancelling is handled in onStartCommand.
			if ("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.action.CANCEL".equals(action))
			{
				return;
			}
		}
	}

	/**
	 * On a cancel action, cancel the running work and stop the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null &&
				"fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			// onStartCommand runs on the main thread as soon as the intent arrives, before it is
			// queued, so the flag reaches work already running; the queued CANCEL intent itself
			// does nothing.
			cancelled = true;
			if (store != null)
				store.state = TaskState.CANCELLED;
			if (expander != null)
				expander.cancel();
			// stopSelf leads to onDestroy, which cancels the expander and, unless saving, the
			// store.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
