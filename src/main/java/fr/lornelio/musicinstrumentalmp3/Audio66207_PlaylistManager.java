/*
 * Fetches a named playlist from a PlaylistStore, lengthens it with tracks built from four
 * string-array resources, and writes it back, passing the playlist between requests through the
 * static currentPlaylist. LOAD fills that field when the stored copy is recent enough, EXPAND
 * replaces it with the built playlist and may save it, and SAVE writes it, so setPlaylist or a
 * successful LOAD has to come first. The instance fields playlistStore, playlistExpander and
 * cancelled let onStartCommand and onDestroy, on the main thread, stop the work running in
 * onHandleIntent.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND, SAVE and CANCEL one at a time on the IntentService worker thread. Results go
 * out as broadcasts, and the status is also kept in private preferences for the static helpers.
 * Extra keys are the same as in Audio66122_PlaylistManager; action and preference names are not.
 */
public class Audio66207_PlaylistManager extends IntentService {
	/**
	 * Written on the worker thread and read by onDestroy on the main thread; broadcastError and
	 * the NOT_LOADED reply send its name, so it must be updated before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set by a CANCEL intent before the queued work reaches it; nothing in this class clears it.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it outlives any one service instance; EXPAND and SAVE work on what LOAD, EXPAND
	 * or setPlaylist left here.
	 */
	private static Playlist currentPlaylist;
	
	public Audio66207_PlaylistManager() {
		super("Audio66207_PlaylistManager");
	}
	
	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Gives back the stored playlist only when the load succeeds and its age is within
	 * maxAgeMillis; otherwise null, with the status STALE, NOT_FOUND or ERROR_LOADING, or
	 * unchanged when the store ends cancelled or failed.
	 */
	private Playlist loadPlaylist(String name, long maxAgeMillis) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Read before load so that reading time is not counted in the age.
				final long current = System.currentTimeMillis();
				playlistStore.load(this, name);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					final long age = current - playlistStore.timestamp;
					// Zero or a negative limit disables the check. Example: limit 86400000, stored
					// 100000000 ms ago, so age 100000000 exceeds it and the result is STALE; a
					// timestamp in the future makes age negative, also STALE.
					if (maxAgeMillis <= 0 || (0 <= age && age <= maxAgeMillis)) {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN until setStatus has stored a value in this preference file.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Fails at once with ERROR_SAVING for a null playlist or a null or empty name; otherwise saves
	 * through a fresh PlaylistStore and answers with PLAYLIST_SAVED or with ERROR carrying the
	 * name.
	 */
	private void savePlaylist(Playlist playlist, String name) {
		if (playlist == null || name == null || "".equals(name)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(name, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			Intent intent;
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, name);
				setStatus(PlaylistStatus.SAVED);
				intent = new Intent();
				intent.setAction("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", name);
				sendBroadcast(intent);
			}
			catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(name, null);
			}
		}
	}
	
	/**
	 * Keeps the field and the preference in step; commit finishes writing before it returns, so
	 * the static helpers see the value at once.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the field status, so the caller sets it first; the name and playlist id extras appear
	 * only when given.
	 */
	private void broadcastError(String name, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS", status.name());
		if (name != null) {
			intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", name);
		}
		if (playlistId != null) {
			intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * True while loading or expanding, not while saving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// No cancel is forced on the store during SAVING, so a save under way is not marked
		// cancelled on destroy.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String name = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");
				// Default limit 86400000 ms (24 hours); zero or less means any age is accepted.
				final long maxAgeMillis = intent.getLongExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				final Playlist playlist;
				Intent replyIntent;
				if (name == null || "".equals(name)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(name, null);
				}
				else {
					playlist = loadPlaylist(name, maxAgeMillis);
					// Cancellation from the flag or the store state overrides a successful read.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(name, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							replyIntent = new Intent();
							replyIntent.setAction("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.broadcast.PLAYLIST_LOADED");
							replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so a receiver calling getPlaylist gets this
							// playlist.
							currentPlaylist = playlist;
							replyIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", name);
							sendBroadcast(replyIntent);
						}
					}
					else {
						// Covers stale, missing, unreadable and failed loads; a failed store
						// leaves the status at LOADING, which STATUS then carries.
						replyIntent = new Intent();
						replyIntent.setAction("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
						replyIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS", status.name());
						replyIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", name);
						sendBroadcast(replyIntent);
					}
				}
			}
			else if ("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// No pending playlist means ERROR_EXPANDING, with no name or id in the broadcast.
				final Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					Playlist expandedPlaylist = null;
					String id = playlist.getName();
					// The ids default to 0, which is no resource, and Resources.getStringArray
					// throws NotFoundException for an unknown id, so all four must be supplied.
					final int filesResId = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String name = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a null name with the flag set still asks for a
					// save, which then fails as ERROR_SAVING; an empty name disables it.
					final boolean saveOnComplete =
							!"".equals(name) &&
							intent.getBooleanExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A cancel that arrived before this point ends the request before anything is
					// built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getName());
						return;
					}
					else {
						Resources r;
						if ((r = getResources()) != null &&
								(playlistExpander = new PlaylistExpander(this)) != null) {
							final String[] files = r.getStringArray(filesResId);
							final String[] titles = r.getStringArray(titlesResId);
							final String[] descriptions = r.getStringArray(descriptionsResId);
							final String[] trackTypes = r.getStringArray(trackTypesResId);
							// The new playlist starts from the pending one's tracks, name, owner
							// and source, with the four resource arrays handed to addTracks.
							expandedPlaylist = playlistExpander
									.setTracks(playlist.getTracks())
									.setName(playlist.getName())
									.setOwner(playlist.getOwner())
									.setSource(playlist.getSource())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
						}
					}
					// With no expander, getResources returned null and nothing was built, giving
					// ERROR_EXPANDING; a cancel during build discards the result.
					if (playlistExpander == null || !playlistExpander.isCancelled()) {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (expandedPlaylist != null) {
								Intent replyIntent = new Intent();
								replyIntent.setAction("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before the broadcast so receivers calling getPlaylist get
								// the expanded playlist.
								currentPlaylist = expandedPlaylist;
								replyIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getName());
								sendBroadcast(replyIntent);
							}
							// Runs after EXPANDED is broadcast, so the status then moves to SAVING
							// and SAVED or ERROR_SAVING.
							if (saveOnComplete) {
								savePlaylist(expandedPlaylist, name);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, id);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					}
				}
			}
			else if ("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.action.SAVE".equals(action)) {
				// Saves the pending playlist; with none, or no name, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String name = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, name);
			}
			else if ("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.action.CANCEL".equals(action)) {
				// Rien
			}
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.action.CANCEL".equals(action)) {
				// Arrêter l'intent service
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still queued, and onHandleIntent later ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
