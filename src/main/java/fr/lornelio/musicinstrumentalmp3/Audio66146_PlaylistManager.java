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
 * Requests run one at a time on the IntentService worker thread, while onStartCommand and
 * onDestroy run on the main thread. The volatile fields carry cancel and status state between the
 * two.
 */
public class Audio66146_PlaylistManager extends IntentService {
	
	/**
	 * Controller class that handles storing/reading/expanding of the 
	 * {@link Playlist} instance managed by this service.
	 * <p>This implementation of {@link IntentService} uses a worker queue to 
	 * process requests one at a time.  
	 * 
	 * @see Playlist
	 * @see PlaylistExpander
	 * @see PlaylistStore
	 */
	
	/**
	 * Playlist instance that is currently being managed by this service
	 */
	private static Playlist currentPlaylist = null; 
	
	/**
	 * Reference to the PlaylistStore instance currently used by this service
	 */
	private volatile PlaylistStore playlistFile = null;
	
	/**
	 * Reference to the PlaylistExpander instance currently used by this service
	 */
	private volatile PlaylistExpander playlistExpander = null;

	/**
	 * Set whenever the service is being cancelled
	 */
	private volatile boolean cancelled = false;

	/**
	 * Current {@link PlaylistStatus} of the service's internals
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio66146_PlaylistManager() {
		super("Audio66146_PlaylistManager");
	}
	
	/**
	 * Get the current playlist (accessor method)
	 * @return Playlist instance 
	 */
	static Playlist getPlaylist() { 
		// currentPlaylist is static, so it outlives this service instance and is shared with every
		// caller in the same process. It is null until a LOAD succeeds or setPlaylist is
		// called.
		return currentPlaylist; 
	}
	
	/**
	 * Load a playlist file from internal storage
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
		
		Playlist playlist = null;
		
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
		
			try {
				// The clock is read before load, so time spent reading the file does not count
				// toward its age.
				long currentDateTime = System.currentTimeMillis();
				
				// If load ends cancelled or failed without throwing, no status is set here and
				// null is returned, so the LOADING status set by the caller stays recorded.
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					/*
					 * A file older than the maximum age (or dated in the future) 
					 * is reported as stale and not returned.
					 */
					long fileAgeInMillisecs = currentDateTime - (((PlaylistStore)playlistFile).timestamp);
					// A max age of zero or less turns the age check off. With the default 86400000
					// ms, a file stamped 90000000 ms ago is STALE. A timestamp ahead of the clock
					// gives a negative age, which is also STALE.
					if (maxAgeInMillisecs > 0 && (fileAgeInMillisecs < 0 || fileAgeInMillisecs > maxAgeInMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch(FileNotFoundException ex) {
				// FileNotFoundException is a subclass of IOException, so its catch must stay first
				// to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException ex) { 
				ex.printStackTrace(); 
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			
		}
		
		return playlist;
	}
	
	/**
	 * Get the service status from shared preferences.  At initialization time, 
	 * the shared preferences record is either blank or (eventually) contains 
	 * the status of the service as recorded in a previous runtime session.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		
		// Each manager class keeps its status under its own preferences name, so the two services
		// never see each other's status.
		SharedPreferences preferences = context.getSharedPreferences("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			// The stored value may come from an earlier process, since nothing clears it at
			// startup. A string that is not a PlaylistStatus constant name makes valueOf throw
			// IllegalArgumentException.
			playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return playlistStatus;
	}
	
	/**
	 * Set the current playlist (accessor method)
	 * @param playlist
	 */
	static void setPlaylist(Playlist playlist) { 
		currentPlaylist = playlist; 
	}
	
	/**
	 * Save the in-memory (possibly modified) version of the playlist 
	 * back to internal storage
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		// A null playlist, a null filename or an empty filename skips the write and falls through
		// to ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename)) {

			/*
			 * Switch status value to indicate that the file is being saved
			 */
			setStatus(PlaylistStatus.SAVING);
			
			playlistFile = new PlaylistStore(playlist);
			
			if (playlistFile != null) {
				
				try { 
					playlistFile.save(this, filename);
					
					/*
					 * Switch status to SAVED, and broadcast the resulting intent.
					 */
					setStatus(PlaylistStatus.SAVED);
					
					Intent in = new Intent();
					in.setAction("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.broadcast.PLAYLIST_SAVED");
					in.addCategory(Intent.CATEGORY_DEFAULT);
					in.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(in);
					
					return;
					
				} catch (IOException e) { 
					e.printStackTrace(); 
				}
				
			}
		}
	
		/*
		 * In case of error, make sure the status field reflects this fact
		 */
		setStatus(PlaylistStatus.ERROR_SAVING);
		// This runs only after setStatus, because the error intent carries the status field as it
		// stands at that moment.
		broadcastError(filename, null);
	}
	
	/**
	 * Sets the status field of this service and records it 
	 * in shared preferences
	 * 
	 * @param value (PlaylistStatus)
	 */
	private void setStatus(PlaylistStatus value) {
		
		// The field is set first so that broadcastError, which reads the field, sees the new
		// value.
		status = value;
		
		SharedPreferences preferences = this.getSharedPreferences("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", value.name());
				// commit writes synchronously, so getStatus sees the value as soon as this
				// returns. It blocks the calling thread while it writes.
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcast an error intent including status/filename/playlist ID fields  
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent in = new Intent();
		in.setAction("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.broadcast.ERROR");
		in.addCategory(Intent.CATEGORY_DEFAULT);
		// This reports whatever status was set last, so every caller sets its error or cancel
		// status before calling here.
		in.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			in.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			in.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(in);
	}

	/**
	 * Whether the recorded status is EXPANDING
	 */
	static boolean isExpanding(ContextWrapper context) {
		// These checks read the persisted status rather than the field, so they need no service
		// instance. They may reflect a previous session.
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Whether the recorded status is LOADING or EXPANDING
	 */
	static boolean isRunning(ContextWrapper context) {
		PlaylistStatus playlistStatus = getStatus(context);
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Whether the recorded status is SAVING or EXPANDING
	 */
	static boolean isBusy(ContextWrapper context) {
		PlaylistStatus playlistStatus = getStatus(context);
		return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		
		/*
		 * Cancel pending or running tasks; a playlist that is being saved 
		 * is left to complete.
		 */
		if (status != PlaylistStatus.SAVING) {
			// While the status is SAVING the store is not flagged, so a save in progress can
			// finish writing.
			if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}
	
	/*
	 * NB:	This method is called on a worker thread that receives instructions from 
	 * 		a work queue, one Intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent task) {
		
		if (task != null) {
			
			String action = task.getAction();

			/*
			 * If action is LOAD, then load the playlist file indicated by extra 
			 * fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME.  
			 * 
			 * The maximum "freshness" age is specified by extra 
			 * fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS 
			 * (value in milliseconds), otherwise defaulting to 86400000 
			 * (in milliseconds, equivalent to 1 day). 
			 */
			if ("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.action.LOAD".equals(action)) {
				
				setStatus(PlaylistStatus.LOADING);
				
				String filename = task.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");
				// 1*24*60*60*1000 = 86400000 is computed in int, which stays below
				// Integer.MAX_VALUE, and is then widened to long.
				long maxAgeInMillisecs = task.getLongExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 1 * 24 * 60 * 60 * 1000);

				// A null filename produces an error intent without a FILENAME extra.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					
					Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
					
					// onStartCommand can set these flags from the main thread while loading runs,
					// so they are checked only after loading returns.
					if (!cancelled 
							&& (playlistFile == null || !playlistFile.isCancelled())
							&& (playlistExpander == null || !playlistExpander.isCancelled())) {
						
						/*
						 * Broadcast the outcome of the loading to receivers.
						 */
						if (playlist != null) {
							Intent in = new Intent();
							in.setAction("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.broadcast.PLAYLIST_LOADED");
							in.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored before the broadcast, so receivers calling
							// getPlaylist see the loaded one.
							currentPlaylist = playlist;
							in.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(in);
						}
						else {
							Intent in = new Intent();
							in.setAction("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							in.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status left by loadPlaylist: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING if the store ended cancelled or failed.
							in.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS", status.name());
							in.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(in);
						}

					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			/*
			 * Else if the action is EXPAND, then expand the current playlist 
			 * with the given string array resources.  Saves the result if 
			 * the respective flag is set to true.
			 */
			else if ("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.action.EXPAND".equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;

				/*
				 * Detect if current playlist is available
				 */
				Playlist curPlaylist = getPlaylist();
				if (curPlaylist != null) {
					
					// The ID is captured before expanding, so error broadcasts name the playlist
					// the request started from.
					String playlistId = curPlaylist.getName();
					// Each resource ID defaults to 0 when its extra is absent. 0 is never a valid
					// resource ID, so getStringArray throws Resources.NotFoundException.
					int filesArrayId = task.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesArrayId = task.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descsArrayId = task.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesArrayId = task.getIntExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = task.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off. A null filename still reads the flag,
					// and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : task.getBooleanExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, curPlaylist.getName());
						return;
					} else if (curPlaylist != null) {

						Resources res = this.getResources();
						if (res != null) {

							playlistExpander = new PlaylistExpander(this);
							if (playlistExpander != null) {

								String[] files_array = res.getStringArray(filesArrayId);
								String[] titles_array = res.getStringArray(titlesArrayId);
								String[] descriptions_array = res.getStringArray(descsArrayId);
								String[] track_types_array = res.getStringArray(typesArrayId);

								playlist =	
										playlistExpander
											.setTracks(curPlaylist.getTracks())
											.setPlaylistMode(curPlaylist.getPlaylistMode())
											.setRepeatMode(curPlaylist.getRepeatMode())
											.setName(curPlaylist.getName()).setSource(curPlaylist.getSource())
											.addTracks(files_array, titles_array, descriptions_array, track_types_array)
											.build();
							}
						}
					}
					
					// A cancel that arrives during build is seen here and takes precedence over a
					// built playlist.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {

						/*
						 * Switch status to EXPANDED, and broadcast the resulting intent.
						 */
						setStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null) {
							Intent in = new Intent();
							in.setAction("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							in.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is replaced before broadcasting, so receivers read the
							// expanded one.
							currentPlaylist = playlist;
							in.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID", playlist.getName());
							sendBroadcast(in);
						}
						
						if (saveAfterExpanding) { 
							// Saving moves the status from EXPANDED to SAVING, then to SAVED or
							// ERROR_SAVING, and sends its own broadcast.
							savePlaylist(playlist, filename); 
						}

					} else { 
						/*
						 * In case of error, make sure the status field reflects this fact
						 */
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					/*
					 * In case of error, make sure the status field reflects this fact
					 */
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} 
			/*
			 * Else if the action is SAVE, then save the in-memory currentPlaylist 
			 * instance to the file indicated by extra filename (String)
			 */
			else if ("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.action.SAVE".equals(action)) {
				
				// SAVING is recorded before the checks in savePlaylist, so a missing playlist or
				// filename ends as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				// Get the playlist from memory
				Playlist playlist = getPlaylist();

				String filename = task.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			/*
			 * Else if the action is CANCEL: let onStartCommand(Intent, int, int) handle this.
			 */
			else {
				if ("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.action.CANCEL".equals(action)) {
					// Nothing to do here
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// This runs on the main thread when the intent arrives, without waiting for earlier queued
		// intents. That is why cancel is handled here and not in onHandleIntent.
		if (intent != null && "fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			
			 // The flag stays true for the life of this instance, so any later LOAD or EXPAND it
			 // handles reports a cancel.
			 cancelled = true;
			
			/*
			 * Notify the running tasks of the cancel signal
			 */
			if (playlistFile != null) { 
				playlistFile.state = TaskState.CANCELLED; 
			}
			if (playlistExpander != null) { 
				playlistExpander.cancel(); 
			}
			
			// Stop service
			stopSelf();
		}
		
		// The CANCEL intent is still handed to super.onStartCommand, so it can be queued.
		// onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

}
