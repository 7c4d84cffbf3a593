/*
 * Hosts the track list screen with transport controls, keeping its playlist and the playback
 * service's playlist in step. onStart binds AudioService and AudioCacheService and registers three
 * receivers; onStop may save the playlist, then unbinds and unregisters them. The playlist is
 * either built at once from the Audio66165_track_* resource arrays or, when expandable, loaded and
 * expanded by Audio66165_PlaylistManager, whose broadcasts hand it back through a static getter.
 * Shuffle and repeat modes live in shared preferences and are copied into both playlists.
 * Context-menu items carry a list position as item id while their group id picks the action, and
 * track info is fetched by tasks started in onPrepareDialog.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio66165 extends SherlockListActivity implements
		View.OnClickListener {
	// Private constants
	private static final int RINGTONE_GROUP_ID = 1;
	/**
	 * Context-menu group ids: onCreateContextMenu adds items with these groups and the list
	 * position as item id, and onContextItemSelected switches on the group.
	 */
	private static final int NOTIFICATION_SOUND_GROUP_ID = 2;
	private static final int ALARM_SOUND_GROUP_ID = 3;
	private static final int SHARE_GROUP_ID = 4;
	private static final int TRACK_INFO_GROUP_ID = 6;
	private static final int SAVE_FOR_OFFLINE_AND_PLAY_GROUP_ID = 11;
	private static final int SAVE_FOR_OFFLINE_GROUP_ID = 12;
	private static final int REMOVE_SAVED_OFFLINE_GROUP_ID = 13;
	private static final int PLAY2_GROUP_ID = 14;
	private static final int PLAY_GROUP_ID = 15;
	private static final int PAUSE_GROUP_ID = 16;
	private static final int STOP_GROUP_ID = 17;
	private static final int RESET_GROUP_ID = 18;
	private static final int DELETE_GROUP_ID = 19;
	/**
	 * Dialog ids for showDialog; they form their own namespace, separate from the menu groups, and
	 * id 0 is the about dialog in onCreateDialog.
	 */
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int GET_TRACK_INFO_PROGRESS_DIALOG_ID = 3;
	/**
	 * List scroll keys live in the activity's own getPreferences file, written by saveListPosition
	 * and read by updateListAdapter.
	 */
	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String LIST_TOP_KEY = "listTop";
	private static final String CURRENT_TRACK_KEY = "currentTrack";
	private static final String PLAYER_STATE_KEY = "playerState";
	/**
	 * Mode keys live in the named AudioActivity preferences file, written by setShuffleMode and
	 * setRepeatMode and read by getPlaylistMode and getRepeatMode.
	 */
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

	// Fields
	private static boolean verbose = true;
	private static ActionBarHelper themeManager = new ActionBarHelper();
	/**
	 * -1 until onCreate resolves it through ThemeUtils.getThemeId.
	 */
	int themeIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * onStart binds only when this and bindRequested are both false, onStop unbinds and clears
	 * both when either is true, and playTrack binds when this is false.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean allowRingtone = true;
	private boolean allowNotificationSound = true;
	private boolean allowAlarmSound = true;
	private boolean allowShare = true;
	private boolean showShareAction = true;
	boolean timeShownNext = false;
	/**
	 * Shared with the receivers, which replace it with the playlist the manager loaded or
	 * expanded; null until one exists.
	 */
	Playlist playlist;
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing so
	 * onSaveInstanceState can store it.
	 */
	String statusText;
	private View trackInfoView;
	/**
	 * Item whose track info is being fetched; set before showing the progress dialog and read by
	 * onPrepareDialog to pick the task.
	 */
	AudioItem gettingTrackInfoItem;
	AudioCacheStore playlistLoadTask;
	private CacheRefreshTask165 pendingLoadTask;
	/**
	 * When set, updateListAdapter compares orders with the service, may start track 0, then clears
	 * it.
	 */
	boolean needsPlaylistSync;
	/**
	 * True when the resource arrays need expanding; decides whether onRestart and onStop involve
	 * the playlist manager.
	 */
	private boolean playlistIsExpandable;
	private boolean configurationChanging;
	private ImageButton playButton;
	private ImageButton pauseButton;
	TrackInfoTask trackInfoTask;
	private MenuItem refreshMenuItem;
	/**
	 * List state from the saved bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
	 * shows the spinner then.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	AudioService audioService;
	private Audio66165$AudioServiceReceiver audioServiceReceiver;
	private Audio66165$SetRingtoneReceiver setRingtoneReceiver;
	private Audio66165$PlaylistManagerReceiver playlistManagerReceiver;
	boolean cacheFlag;
	AudioCacheService audioCacheService;

	/**
	 * Added to list positions to turn them into playlist indexes in clicks and in both
	 * context-menu methods.
	 */
	private int listOffset;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;

	/**
	 * Builds the "listening to" text for the given track.
	 */
	private String formatTrackLabel(AudioItem audioItem) {
		// Starts empty, so a null item yields the listening_to text with an empty label.
		String label = ""; //$NON-NLS-1$
		
		if (audioItem != null) {
			label = audioItem.getTitle();
			
			if (label != null && label.length() > 0) {
				String byName = audioItem.getAuthor();
				String nameOf = audioItem.getAlbum();
				String artistName = audioItem.getArtist();
				
				// Only the non-empty parts join as title (author, album, artist). For title Song,
				// author A, empty album and artist C the steps give Song ( then Song (A then Song
				// (A, C and finally Song (A, C).
				if ((byName != null && byName.length() > 0)
				|| (nameOf != null && nameOf.length() > 0)
				|| (artistName != null && artistName.length() > 0)) {
					label = label + " ("; //$NON-NLS-1$
					
					if (byName != null && byName.length() > 0) {
						label = label + byName;
						
						if (nameOf != null && nameOf.length() > 0) {
							label = label + ", " + nameOf; //$NON-NLS-1$
					        
						    if (artistName != null && artistName.length() > 0) {
						    	label = label + ", " + artistName; //$NON-NLS-1$
						    }
						} else if (artistName != null && artistName.length() > 0) {
							label = label + ", " + artistName; //$NON-NLS-1$
						}
					} else if ((nameOf != null && nameOf.length() > 0)) {
						label = label + nameOf;
					    
					    if (artistName != null && artistName.length() > 0) {
					    	label = label + ", " + artistName; //$NON-NLS-1$
					    }
					} else if (artistName != null && artistName.length() > 0) {
						label = label + artistName;
					}
					
					label = label + ")"; //$NON-NLS-1$
				}
				
				// Remote items also carry their URI after a space, so the label points at the
				// stream or file.
				if (audioItem.isRemote()) {
					if (label.length() > 0) {
						label = label + " "; //$NON-NLS-1$
					}
					
					label = label + audioItem.getUri();
				}
			} else {
				// Without a title the URI alone is used, or an empty label when the URI is null or
				// empty.
				label = audioItem.getUri();
				
				if (label == null || label.length() <= 0) {
					label = ""; //$NON-NLS-1$
				} else {
					label = audioItem.getUri();
				}
			}
		}
		
		// Every path, including a null item, goes through the listening_to format string.
		return getString(R.string.listening_to, label);
	}

	/**
	 * Checks mounted external storage, a playlist, a valid index and a non-live track in that
	 * order before handing the job to SetRingtoneService; each failed check shows a long toast
	 * instead. The ringtone type also needs isPhoneIdle, while notification and alarm types skip
	 * that check. The service answers with the RINGTONE_SET and ERROR broadcasts.
	 */
	private void startSetRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem audioItem = null;
			
			if (this.playlist != null) {
				if ( this.playlist.isValidIndex( position)) {
					audioItem = this.playlist.getItem( position);
				}
				
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						// getRingtoneTypeLabel throws IllegalArgumentException for anything but
						// the ringtone, notification and alarm constants, so only those may be
						// passed.
						String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (isPhoneIdle() || type != RingtoneManager.TYPE_RINGTONE) {
						// The item, playlist folder and sound type travel to the service as
						// extras.
						final Intent service = new Intent(this, SetRingtoneService.class);
						service.putExtra( "fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_ITEM", audioItem);
						service.putExtra( "fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						service.putExtra( "fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_TYPE", type);
						startService( service);
					} else {
						String message = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				} else {
					String message = getString( R.string.error_could_not_get_selected_item);
					Toast.makeText( this, message, Toast.LENGTH_LONG).show();
				}
			} else {
				String message = getString( R.string.error_no_playlist);
				Toast.makeText( this, message, Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type));
			Toast.makeText( this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Start the PlaylistManager service to load the playlist
	 * @param maxAge maximum age of the saved playlist in milliseconds
	 */
	private void loadPlaylist(long maxAge) {
		// onCreate passes one day (86,400,000 ms) or 0 while track info was pending, and onRestart
		// passes 1000*60*60*24, the same day. The answer arrives as PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED at the playlist manager receiver.
		Intent service = new Intent( "fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.action.LOAD", null, this, Audio66165_PlaylistManager.class);
		service.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", "Audio66165_playlist.json");
		service.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService( service);
	}

	private void updateListAdapter( ListView listView) {
		// Creates the PlaylistAdapter on first use and otherwise swaps the playlist into the
		// existing one; the cast assumes no other adapter type is set. A null list view does
		// nothing.
		if (listView != null) {
			ListAdapter listAdapter = getListAdapter();
			
			if ( listAdapter == null) {
				setListAdapter( new PlaylistAdapter( this, this.playlist, R.layout.audio_list_row_audio66165));
			} else {
				PlaylistAdapter customAdapter = (PlaylistAdapter) listAdapter;
				
				if (customAdapter != null) {
					customAdapter.setPlaylist( this.playlist);
				}
			}
			
			// Restores the scroll stored by saveListPosition; with nothing stored it goes to row 0
			// at offset 0.
			SharedPreferences prefs = getPreferences( MODE_PRIVATE);
			
			if ( prefs != null) {
				int selection = prefs.getInt( LIST_INDEX_KEY, 0);
				int y = prefs.getInt( LIST_TOP_KEY, 0);
				getListView().setSelectionFromTop( selection, y);
			}
			
			// needRestart is true when both playlists share an order. Track 0 plays when the
			// service asks for auto-play, or when it has a track but its playlist's order differs
			// from this one.
			if ( this.needsPlaylistSync && this.playlist != null && this.audioService != null) {
				boolean needRestart = this.playlist.hasSameOrder(this.audioService.getPlaylist());
				
				if (this.audioService.isAutoPlayRequested() || (this.audioService.hasTrack() && !needRestart)) {
					playTrack(0);
				}
				
				this.needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Static bridge so the receiver classes can reach the private updateListAdapter; the other
	 * static one-line helpers below serve the same purpose for other private members.
	 */
	static void refreshListAdapter(Audio66165 activity, ListView listView) {
		activity.updateListAdapter(listView);
	}

	private void updateShuffleIndicator( PlaylistMode mode) {
		ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (image != null) {
			switch (mode) {
			case SEQUENTIAL :
				image.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE :
				image.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_on));
				break;
			// Any mode other than SHUFFLE, including later additions, shows the off icon.
			default :
				image.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist, then to the service's, then persists it and
	 * optionally toasts. The options-menu path passes null, so it shows no toast.
	 */
	private void setShuffleMode( PlaylistMode mode, String message) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
			
			if (mode == PlaylistMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = null;
		
		if (this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		}
		
		if ( servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			
			// The service copy is shuffled again only when hasSameOrder says it differs from the
			// freshly shuffled activity playlist, or when the activity has none; a service
			// playlist that already matches keeps that order.
			if (mode == PlaylistMode.SHUFFLE) {
				if (this.playlist == null || servicePlaylist.hasSameOrder( this.playlist) == false) {
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator( mode);
		
		SharedPreferences prefs = getSharedPreferences( "fr.lornelio.musicinstrumentalmp3.AudioActivity", MODE_PRIVATE);
		
		if ( prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if ( editor != null) {
				editor.putString( PLAYLIST_MODE_KEY, mode.name());
				// commit writes before returning, so the next getPlaylistMode call sees the new
				// value.
				editor.commit();
			}
		}
		
		if ( message != null && message.length() > 0) {
			showToast( message);
		}
	}

	private void updateRepeatIndicator( RepeatMode mode) {
		ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (image != null) {
			switch ( mode) {
			case OFF :
				image.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK :
				image.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS :
				image.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_all));
				break;
			default :
				image.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and the activity's playlist, redraws the indicator and
	 * persists it, so getRepeatMode and the receivers restoring a loaded playlist reuse it.
	 */
	private void setRepeatMode( RepeatMode mode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences( "fr.lornelio.musicinstrumentalmp3.AudioActivity", MODE_PRIVATE);
		
		if ( prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if ( editor != null) {
				editor.putString( REPEAT_MODE_KEY, mode.name());
				editor.commit();
			}
		}
		
		if ( message != null && message.length() > 0) {
			showToast( message);
		}
	}

	/**
	 * Both indicators read the modes back from preferences, not from the playlist.
	 */
	static void updateIndicators(Audio66165 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/**
	 * One Toast is created lazily and reused, so repeated taps replace its text instead of queuing
	 * new toasts.
	 */
	private void showToast( String message) {
		if ( message != null && message.length() > 0) {
			if ( this.toast == null) {
				this.toast = Toast.makeText( this, "", Toast.LENGTH_SHORT);
			}
			
			if ( this.toast != null) {
				this.toast.setText( message);
				this.toast.show();
			}
		}
	}

	private void updatePlayPauseButtons( boolean isActive) {
		// Pause shows only when isActive is true and the service is playing this playlist;
		// otherwise play shows. When both views exist exactly one is visible, and each is looked
		// up once and cached.
		boolean isPlaying = isActive && isServicePlayingPlaylist();
		
		if ( this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if ( this.playButton != null) {
			if ( isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if ( this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if ( this.pauseButton != null) {
			if ( isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static void setPlayPauseButtons(Audio66165 activity, boolean isActive) {
		activity.updatePlayPauseButtons(isActive);
	}

	/**
	 * Both broadcast positions and polled positions go through TimeFormatter, so the time text
	 * looks the same either way.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	static boolean isVerbosePlayback() {
		return true;
	}

	static boolean isVerboseSeek() {
		return false;
	}

	static boolean isVerboseNowPlaying() {
		return true;
	}

	static boolean isVerboseCache() {
		return false;
	}

	static boolean isCached(Audio66165 activity, String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the path
		// the service maps that URI to.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track selected.
	 */
	static void syncServicePlaylist(Audio66165 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			
			// With no service playlist, the new one is handed over without any index fixing.
			if (servicePlaylist != null) {
				Playlist.beginMerge();
				
				// When the service already holds the activity's playlist object, its index is left
				// as it is and only the state is copied.
				if (servicePlaylist != activity.playlist) {
					// Playlists of a different order are not merged: the method returns before
					// setPlaylist, leaving the service's playlist in place.
					if (!servicePlaylist.hasSameOrder(playlist)) {
						return;
					}
					
					int trackIndex = servicePlaylist.getCurrentIndex();
					
					// The service's index is kept while it still points at the item being played;
					// otherwise the current item is found in the new playlist with indexOf, then
					// by URI. Example: index 3 holding the current item stays 3, while an index of
					// -1 with the current item at position 5 of the new list becomes 5.
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
						AudioItem currentTrack = activity.audioService.getCurrentItem();
						
						if (currentTrack != null) {
							trackIndex = playlist.indexOf(currentTrack);
							
							if (trackIndex == -1) {
								trackIndex = playlist.indexOfUri(currentTrack.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					
					// An index of -1 or out of range leaves the new playlist's own current index.
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				
				// Copies the service's player state so list rows can reflect it.
				playlist.setPlayerState(activity.audioService.getState());
			}
			
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	private void playTrack(int position) {
		// Selects the position, hands the playlist to the service with auto-play off and starts
		// its play action with the index. getListAdapter must be set, since its item is read
		// without a null check; with no item or no service nothing starts.
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(position);
		}
		
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		
		if ( audioItem != null && this.audioService != null) {
			this.audioService.setPlaylist( this.playlist);
			this.audioService.refresh();
			this.audioService.setAutoPlay( false);
	        Intent service = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
	        service.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX", position);
	        startService(service);
	        // Forgets the cached title view so updateSeekBar, which sets the title only when this
	        // is null, refreshes it for the new track.
	        this.trackTitleView = null;
	        
	        // Binding with the play intent connects the activity if not yet bound; once bound, the
	        // seek bar updates at once.
	        if ( this.serviceBound == false) {
	    		this.bindRequested = true;
	    		bindService(service, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
	    	} else {
	    		updateSeekBar();
	    	}
		}
	}

	static void playFirstTrack(Audio66165 activity) {
		activity.playTrack(0);
	}

	private void setTotalTimeText( String message) {
		// Looks the view up lazily; without it the text is dropped, as in setCurrentTimeText.
		if ( this.totalTimeView == null) {
			this.totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		
		if ( this.totalTimeView != null) {
			this.totalTimeView.setText( message);
		}
	}

	private String getRingtoneTypeLabel( int type) {
		String label;
		
		// Maps a RingtoneManager type to its label; any other value throws
		// IllegalArgumentException.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE :
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION :
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM :
			label = getString(R.string.alarm_sound);
			break;
		default :
			throw new IllegalArgumentException("Invalid type: " + type); //$NON-NLS-1$
		}
		
		return label;
	}

	private void setCurrentTimeText( String message) {
		if ( this.currentTimeView == null) {
			this.currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if ( this.currentTimeView != null) {
			this.currentTimeView.setText( message);
		}
	}

	static void setCurrentTime(Audio66165 activity, String message) {
		activity.setCurrentTimeText(message);
	}

	static void resetSeekBar(Audio66165 activity) {
		// Finds the seek bar if needed, then zeroes it and the time text; the text is set even
		// without a seek bar.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		
		activity.setCurrentTimeText("0:00");
	}

	final void setTrackTitle( String trackTitle) {
		// statusText is stored before the view lookup, so the text survives for
		// onSaveInstanceState even when the layout has no title view.
		this.statusText = trackTitle;
		
		if ( this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		
		if ( this.trackTitleView != null) {
			this.trackTitleView.setText( trackTitle);
		}
	}

	static AudioItem clearGettingTrackInfoItem(Audio66165 activity) {
		// Each of these static helpers clears one field and returns the cleared value, so outside
		// callers can use it inside an expression.
		activity.gettingTrackInfoItem = null;
		return null;
	}

	static int resetTrackInfoScrollY(Audio66165 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	final void expandPlaylist() {
		// Builds the playlist without addTracks, using the stored modes, and asks the manager to
		// fill it from the four resource arrays and save it. The spinner shown here is hidden by
		// PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the builder returns null, a toast
		// appears and the list is redrawn with the current playlist.
		Intent serviceIntent = new Intent( "fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio66165_PlaylistManager.class);
		Playlist originalPlaylist = new PlaylistExpander( this).setName( "Audio66165/playlist_481261_511117_66165").setSource( PlaylistSource.AUTOMATIC).setPlaylistMode( getPlaylistMode()).setRepeatMode( getRepeatMode()).setOwner( getClass().getName()).build();
		
		if ( originalPlaylist != null) {
			// The playlist is stored in the manager's static slot before the service starts, so it
			// is in place when the EXPAND action runs.
			Audio66165_PlaylistManager.setPlaylist( originalPlaylist);
			serviceIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio66165_track_files);
			serviceIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio66165_track_titles);
			serviceIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio66165_track_descriptions);
			serviceIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio66165_track_types);
			serviceIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", "Audio66165_playlist.json");
			serviceIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService( serviceIntent);
			showRefreshProgress();
		} else {
			String message = getString(R.string.unable_to_expand_playlist);
			Toast.makeText( this, message, Toast.LENGTH_LONG).show();
			updateListAdapter( getListView());
		}
	}

	static TrackInfoTask clearTrackInfoTask(Audio66165 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences( "fr.lornelio.musicinstrumentalmp3.AudioActivity", MODE_PRIVATE);
		
		if ( prefs != null) {
			// The stored name defaults to OFF when absent. valueOf throws IllegalArgumentException
			// for an unknown stored name and never returns null, so the fallbacks below run only
			// when no preferences object is returned.
			mode = RepeatMode.valueOf( prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
		}
		
		if ( mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getRepeatMode();
			} else if ( this.audioService != null) {
				mode = this.audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		
		return mode;
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences( "fr.lornelio.musicinstrumentalmp3.AudioActivity", MODE_PRIVATE);
		
		if ( prefs != null) {
			// Same lookup as getRepeatMode, defaulting to SEQUENTIAL.
			mode = PlaylistMode.valueOf( prefs.getString(PLAYLIST_MODE_KEY, PlaylistMode.SEQUENTIAL.name()));
		}
		
		if ( mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getPlaylistMode();
			} else if ( this.audioService != null) {
				mode = this.audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}

	private void saveListPosition() {
		// Stores the first visible row and its top offset, the pair updateListAdapter passes to
		// setSelectionFromTop. Example: row 5 first with 30 px scrolled off the top stores 5 and
		// -30; an empty list stores its first position and 0. The playlist's state and current
		// index are stored too.
		int selection = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt( 0);
		int y = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences( MODE_PRIVATE);
		
		if ( prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if ( editor != null) {
				editor.putInt( LIST_INDEX_KEY, selection);
				editor.putInt( LIST_TOP_KEY, y);
				
				if (this.playlist != null) {
					editor.putString( PLAYER_STATE_KEY, this.playlist.getPlayerState().name());
					editor.putInt( CURRENT_TRACK_KEY, this.playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	final boolean isServicePlayingPlaylist() {
		// Compares playlist order only, so it can return true while the service is paused or
		// stopped.
		return this.audioService != null && this.playlist != null && this.playlist.hasSameOrder(this.audioService.getPlaylist());
	}

	static void stopProgressIndicator(Audio66165 activity) {
		// Acts only when both ticker and time view exist: stops the ticker and leaves the time
		// view visible.
		if (activity.ticker != null && activity.currentTimeView != null) {
			activity.ticker.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPhoneIdle() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE);
		// Returns true when no TelephonyManager is available or the device reports a phone type
		// other than PHONE_TYPE_NONE.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent() {
		// Picks the share text in order: the service's now-playing text unless it is no_track,
		// plus the URI of a remote item; then the label of the playlist's current item; then the
		// app title. The result is a plain-text ACTION_SEND intent.
		String message = "";
		
		if (this.audioService != null && this.audioService.hasTrack()) {
			String trackTitle = this.audioService.getNowPlayingText();
			
			if ( trackTitle != null && trackTitle.length() > 0) {
				String noTrack = getString(R.string.no_track);
				
				if ( trackTitle.equals(noTrack) == false) {
					message = getString(R.string.listening_to, trackTitle);
				}
			}
			
			AudioItem audioItem = this.audioService.getCurrentItem();
			
			if (audioItem != null && audioItem.isRemote()) {
				if (message.length() > 0) {
					message = message + " "; //$NON-NLS-1$
				}
				
				message = message + audioItem.getUri();
			}
		} else {
			if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
				message = formatTrackLabel(this.playlist.getCurrentItem());
			}
		}
		
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ThemeUtils.getAppTitle(this, this.themeIndex));
		}
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain"); //$NON-NLS-1$
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		return intent;
	}

	private void showRefreshProgress() {
		// If the options menu has not created the refresh item yet, the request is remembered and
		// replayed by onCreateOptionsMenu.
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.startProgressWhenReady = false;
		} else {
			this.startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		
		// Also drops any remembered request, so a later menu creation shows no spinner.
		this.startProgressWhenReady = false;
	}

	/**
	 * Looks up the seek bar again on every call. It stays disabled unless the service is playing
	 * this playlist. With a prepared track, max is the duration, and a -1 position or duration
	 * shows "0:00". Each call installs a new PlayerSeekListener165 in place of the old one.
	 */
	final void updateSeekBar() {
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if ( this.seekBar != null) {
			if ( this.audioService == null || isServicePlayingPlaylist() == false) {
				this.seekBar.setEnabled( false);
			} else {
				this.seekBar.setEnabled( true);
				
				if ( this.audioService.hasTrack()) {
					this.seekBar.setMax( this.audioService.getDuration());
					
					// The title is refreshed only when the cached view was cleared, as playTrack
					// and onStop do.
					if ( this.trackTitleView == null) {
						setTrackTitle( this.audioService.getNowPlayingText());
					}
					
					int time = this.audioService.getPosition();
					
					if ( time != -1) {
						this.seekBar.setProgress( time);
						setCurrentTimeText( TimeFormatter.format( time));
					} else {
						this.seekBar.setProgress( 0);
						setCurrentTimeText( "0:00");
					}
					
					time = this.audioService.getDuration();
					
					if ( time != -1) {
						setTotalTimeText( TimeFormatter.format( time));
					} else {
						setTotalTimeText( "0:00");
					}
					
					if ( this.audioService.isPlaying()) {
						// Removing before posting keeps a single pending progressUpdater, due in
						// 1000 ms.
						this.seekBar.removeCallbacks(this.progressUpdater);
						this.seekBar.postDelayed( this.progressUpdater, 1000);
					}
				} else {
					this.seekBar.setProgress( 0);
				}
				
				this.seekBar.setOnSeekBarChangeListener( new PlayerSeekListener165( this));
				// Passes isPlaying so the pause button shows only while the service actually
				// plays.
				updatePlayPauseButtons( this.audioService.isPlaying());
			}
		}
	}

	/**
	 * Kept as fields so onStop unbinds the same connection instances that onStart and playTrack
	 * bound.
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection3( this);
			
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection7( this);

	final void savePlaylist() {
		// Stores the current playlist in the manager's static slot before starting SAVE on the
		// same file name that loadPlaylist reads.
		Intent service = new Intent( "fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.action.SAVE", null, this, Audio66165_PlaylistManager.class);
		service.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", "Audio66165_playlist.json");
		Audio66165_PlaylistManager.setPlaylist( this.playlist);
		startService( service);
	}

	static void startProgressIndicator(Audio66165 activity) {
		if (activity.ticker != null) {
			activity.ticker.start();
		}
	}

	static boolean clearNeedsPlaylistSync(Audio66165 activity) {
		activity.needsPlaylistSync = false;
		return false;
	}

	static AudioCacheStore clearPlaylistLoadTask(Audio66165 activity) {
		activity.playlistLoadTask = null;
		return null;
	}

	/**
	 * Field initialisers run at construction, before onCreate, so both objects exist for every
	 * later callback.
	 */
	Ticker ticker = new Ticker( new BlinkRunnable6( this));

	Runnable progressUpdater = new ProgressUpdateRunnable4( this);

	// Event Handlers
	
	@Override
	protected void onActivityResult(int request, int result, Intent intent) {
		super.onActivityResult(request, result, intent);
	}

	@Override
	public void onBackPressed() {
    	// ActivityTracker is told before the default back handling finishes the activity.
    	ActivityTracker.onBackPressed( this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Handles the transport buttons and indicator boxes registered in onCreate; other views do
		// nothing.
		if (v != null) {
            int id = v.getId();
        
            if (id == R.id.play) {
                if (this.audioService != null) {
                	this.audioService.setPlaylist( this.playlist);
                	this.audioService.refresh();
                    Intent service = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Plays the playlist's current index, or 0 without a playlist, after
                    // re-sending the playlist so the service plays what the list shows.
                    service.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    service.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
                    startService(service);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent pause = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(pause);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                	Intent stop = new Intent( this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService( stop);
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, previous and next go to it; otherwise only
                // the local selection moves and the list redraws, and with no playlist an error
                // toast appears.
                if ( isServicePlayingPlaylist()) {
                	Intent previous = new Intent( this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService( previous);
                } else if ( this.playlist != null) {
    				this.playlist.previous();
    				BaseAdapter adapter;
    				
    				if ((adapter = (BaseAdapter) getListAdapter()) != null) {
    					adapter.notifyDataSetChanged();
    				}
    			} else {
    				String message = getString(R.string.error_no_playlist);
    				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    			}
            } else if (id == R.id.next) {
                if ( isServicePlayingPlaylist()) {
                	Intent next = new Intent( this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService( next);
                } else if ( this.playlist != null) {
    				// A local step counts as a MANUAL advance.
    				this.playlist.next( AdvanceReason.MANUAL);
    				BaseAdapter adapter;
    				
    				if ((adapter = (BaseAdapter) getListAdapter()) != null) {
    					adapter.notifyDataSetChanged();
    				}
    			} else {
    				String message = getString(R.string.error_no_playlist);
    				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    			}
            } else if (id == R.id.indicator_shuffle_box) {
            	PlaylistMode mode = getPlaylistMode();
    			
    			// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
    			if (mode == PlaylistMode.SEQUENTIAL) {
    				setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
    			} else {
    				setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    			}
            } else if (id == R.id.indicator_repeat_box) {
            	RepeatMode mode = getRepeatMode();
    			
    			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting the new mode.
    			switch (mode) {
    				case OFF :
    					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
    					break;
    				case ONE_TRACK :
    					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
    					break;
    				case ALL_TRACKS :
    					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
    					break;
    				default :
    					break;
    			}
            }
		}
	}

	@Override
	public boolean onContextItemSelected( android.view.MenuItem item) {
		boolean consumed = false;
		// The item id is the list position that onCreateContextMenu stored; adding listOffset
		// makes it a playlist index. An id of -1 goes straight to the superclass.
		int menuItemIndex = item.getItemId();
		
		if (menuItemIndex != -1) {
			menuItemIndex += this.listOffset;

			switch (item.getGroupId()) {
				case TRACK_INFO_GROUP_ID :
					consumed = true;
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(menuItemIndex);
						
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// Must be set before showDialog, because onPrepareDialog reads it to
							// choose and start the fetch.
							this.gettingTrackInfoItem = audioItem;
							showDialog(GET_TRACK_INFO_PROGRESS_DIALOG_ID);
						}
					}
					break;
				case PLAY2_GROUP_ID :
					consumed = true;
					playTrack( menuItemIndex);
					break;
				case PLAY_GROUP_ID :
					consumed = true;
					playTrack( menuItemIndex);
					break;
				case PAUSE_GROUP_ID :
					consumed = true;
					if (this.audioService != null && this.playlist != null) {
						// Pause and stop act only when the chosen row is the current track of a
						// playlist in the same order as the service's.
						if ((this.playlist.hasSameOrder(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(menuItemIndex))) {
							this.audioService.refresh();
							this.audioService.setAutoPlay(false);
    	                	Intent pause = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
	                        startService(pause);
						}
					}
					break;
				case STOP_GROUP_ID :
					consumed = true;
					if (this.audioService != null && this.playlist != null) {
						if ((this.playlist.hasSameOrder(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(menuItemIndex))) {
							this.audioService.refresh();
							this.audioService.setAutoPlay(false);
    	                	Intent stop = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
	                        startService(stop);
						}
					}
					break;
				case RESET_GROUP_ID :
					consumed = true;
					if (this.audioService != null && this.playlist != null) {
						boolean updateListAdapter = false;
						
						// For the current track the service also seeks to 0; for any other row
						// only the cached progress is reset, and the list redraws only when
						// something changed.
						if ((this.playlist.hasSameOrder(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(menuItemIndex))) {
							this.audioService.refresh();
							this.audioService.setAutoPlay(false);
							this.audioService.seekTo(0);

							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.playlist.getUri(menuItemIndex), 0);
							}
							
							updateListAdapter = true;
						} else {
							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.playlist.getUri(menuItemIndex), 0);
								updateListAdapter = true;
							}
						}
						
						if (updateListAdapter) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case SAVE_FOR_OFFLINE_AND_PLAY_GROUP_ID :
					consumed = true;
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(menuItemIndex);
						
						// Only downloadable, non-live items are saved. A bound cache service is
						// called directly; otherwise a DOWNLOAD intent starts it, with AUTOPLAY
						// true here and false in the next case.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent service = new Intent( "fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								service.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", audioItem.getUri());
								service.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", true);
								startService(service);
							}
						}
					}
					break;
				case SAVE_FOR_OFFLINE_GROUP_ID :
					consumed = true;
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(menuItemIndex);
						
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent service = new Intent( "fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								service.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", audioItem.getUri());
								service.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", false);
								startService(service);
							}
						}
					}
					break;
				case REMOVE_SAVED_OFFLINE_GROUP_ID :
					consumed = true;
					// Cancelling needs the bound cache service; without it this choice has no
					// effect.
					if (this.playlist != null && this.audioCacheService != null) {
						AudioItem audioItem = this.playlist.getItem(menuItemIndex);
						
						if (audioItem != null) {
							this.audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case DELETE_GROUP_ID :
					consumed = true;
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(menuItemIndex);
						
						if (audioItem != null) {
							// Delete falls back to a DELETE intent when the cache service is not
							// bound.
							if (this.audioCacheService != null) {
								this.audioCacheService.deleteCache(audioItem.getUri());
							} else {
								Intent service = new Intent( "fr.lornelio.musicinstrumentalmp3.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								service.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", audioItem.getUri());
								startService(service);
							}
						}
					}
					break;
				case RINGTONE_GROUP_ID :
					consumed = true;
					// Each sound type runs only when its allow flag is set.
					if (this.allowRingtone) {
						startSetRingtone(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case NOTIFICATION_SOUND_GROUP_ID :
					consumed = true;
					if (this.allowNotificationSound) {
						startSetRingtone(menuItemIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case ALARM_SOUND_GROUP_ID :
					consumed = true;
					if (this.allowAlarmSound) {
						startSetRingtone(menuItemIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case SHARE_GROUP_ID :
					consumed = true;
					if (this.allowShare) {
						Intent shareIntent = null;
						
						if (this.playlist != null) {
							AudioItem audioItem = this.playlist.getItem(menuItemIndex);
							
							if (audioItem != null) {
								// Shares the chosen item's label, falling back to the app title
								// when it is empty; a missing item or playlist shows a toast and
								// starts nothing.
								String message = formatTrackLabel(audioItem);
								
								if (message.length() == 0) {
									message = getString(R.string.listening_to, ThemeUtils.getAppTitle(this, this.themeIndex));
								}
								
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain"); //$NON-NLS-1$
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
							} else {
								String message = getString( R.string.error_could_not_get_selected_item);
								Toast.makeText( this, message, Toast.LENGTH_LONG).show();
							}
						} else {
							String message = getString( R.string.error_no_playlist);
							Toast.makeText( this, message, Toast.LENGTH_LONG).show();
						}
						
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				default :
					// Groups not listed are passed to the superclass.
					consumed = super.onContextItemSelected(item);
					break;
			}
		} else {
			// This might be a group we added, or the parent class has its own group, we don't know.  
			// Send it on to the parent to dispatch, which will either handle it, or ignore it.
			consumed = super.onContextItemSelected(item);
		}
	
		return consumed;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		setContentView(R.layout.audio_list);
		// The music controls come from a ViewStub; setInflatedId(-1) is View.NO_ID, so the
		// inflated root keeps its own id.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId( -1);
			View view = viewStub.inflate();
			
			if (view == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				View titleView = view.findViewById(R.id.track_title);
				
				if (titleView != null) {
					// Forces the title text to white; a parse failure keeps the layout's colour.
					try {
						((TextView) titleView).setTextColor( ColorParser.parseColor("#ffffff")); //$NON-NLS-1$
					} catch (IllegalArgumentException e) {
						// Swallow
					}
				}
			}
		}

		// Play, pause, prev, next and both indicator boxes all route to onClick.
		if ( this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}

		if ( this.playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if ( this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if ( this.pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		
		if (button != null) {
			button.setOnClickListener(this);
		}
		
		button = (ImageButton) findViewById(R.id.next);
		
		if (button != null) {
			button.setOnClickListener(this);
		}
		
		View boxView = findViewById(R.id.indicator_shuffle_box);
		
		if (boxView != null) {
			boxView.setOnClickListener(this);
		}
		
		boxView = findViewById(R.id.indicator_repeat_box);
		
		if (boxView != null) {
			boxView.setOnClickListener(this);
		}
		
		// Resolved once and kept for the life of this instance.
		if (this.themeIndex == -1) {
			this.themeIndex = ThemeUtils.getThemeId( this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ThemeUtils.setupActionBar(actionBar, false, Audio66165.themeManager.shouldUseHomeAsUp( this, "classic"));
			ThemeUtils.updateActionBar( actionBar, this.themeIndex);
		}
		
		ListView listView = getListView();
        registerForContextMenu(listView);
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        
        if (this.backgroundImage != null) {
        	ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.audio66165_background_image);
        }
        
        // True when track info was being shown or fetched before the restart
        boolean trackInfoPending = false;
        
        // Restores the track-info data, status text and menu flags that onSaveInstanceState wrote.
        if (savedInstanceState != null) {
        	this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	this.gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	trackInfoPending = this.gettingTrackInfoItem != null ? true : this.showingTrackInfo;
        	this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	this.statusText = savedInstanceState.getString("StatusText");
        	
        	if (this.statusText != null) {
        		setTrackTitle(this.statusText);
        	}
        	
        	this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        this.needsPlaylistSync = false;
		
		// When the manager is idle, an expandable playlist is loaded with a one-day max age, or 0
		// when track info was showing or being fetched; otherwise the playlist is built from the
		// four resource arrays and shown at once.
		if (Audio66165_PlaylistManager.isBusy( this) == false) {
        	this.playlistIsExpandable = Playlist.isExpandable( this, R.array.Audio66165_track_types, R.array.Audio66165_track_files);
        	
        	if (this.playlistIsExpandable) {
        		this.needRefreshAction = true;
        		loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
        	} else {
        		this.playlist = new PlaylistExpander( this).setName( "Audio66165/playlist_481261_511117_66165").addTracks( this, R.array.Audio66165_track_files, R.array.Audio66165_track_titles, R.array.Audio66165_track_descriptions, R.array.Audio66165_track_types).setSource( PlaylistSource.AUTOMATIC).setPlaylistMode( getPlaylistMode()).setRepeatMode( getRepeatMode()).setOwner( getClass().getName()).build();
        		updateListAdapter( listView);
        	}
		} else {
			// While the manager is busy its broadcast will deliver the playlist; only a fresh
			// start recomputes the flags, and a running expansion shows the spinner.
			if (savedInstanceState == null) {
				this.needRefreshAction = this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio66165_track_types, R.array.Audio66165_track_files);
	        }
			
			if (Audio66165_PlaylistManager.isExpanding( this)) {
				showRefreshProgress();
			}
		}
        
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);
		Analytics.init(this);
        
        // Records the display rotation at creation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        if (display != null) {
        	this.lastRotation = display.getRotation();
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Builds the menu only for rows that map to a valid playlist index, using info.position as
		// each item id so onContextItemSelected can turn it back into an index. The ringtone entry
		// also needs isPhoneIdle.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int menuItemIndex = info.position + this.listOffset;
		
		if (this.playlist != null && this.playlist.isValidIndex(menuItemIndex)) {
			AudioItem audioItem = this.playlist.getItem(menuItemIndex);
			
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(TRACK_INFO_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (this.allowRingtone && isPhoneIdle()) {
				menu.add(RINGTONE_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (this.allowNotificationSound) {
				menu.add(NOTIFICATION_SOUND_GROUP_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (this.allowAlarmSound) {
				menu.add(ALARM_SOUND_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (this.allowShare) {
				menu.add(SHARE_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		// The framework keeps created dialogs, so the track-info view is inflated once here and
		// refilled by onPrepareDialog on every show.
		switch (id) {
			case GET_TRACK_INFO_PROGRESS_DIALOG_ID :
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListenerAlt(this));
				break;
			case TRACK_INFO_DIALOG_ID :
				this.trackInfoView = LayoutInflater.from(this).inflate( R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView( this.trackInfoView).setPositiveButton(android.R.string.ok,
						new DialogOkListenerAlt(this)).setOnCancelListener( new DialogCancelListenerAlt( this)).create();
				break;
			case 0:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			default :
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share provider receives an intent built now from the current track; with sharing off
		// the item is removed.
		if (this.showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml"); //$NON-NLS-1$
					Intent intent = createShareIntent();
					shareActionProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is shown now that the item exists; otherwise the item is removed and the field
		// cleared so the progress helpers skip it.
		if (this.needRefreshAction) {
			// Look for the refresh item.
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (this.startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService player = this.audioService;
		
		// Cancels a running track-info task and drops the service reference; the connection was
		// already unbound in onStop.
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel( true);
			this.trackInfoTask = null;
		}
		
		this.gettingTrackInfoItem = null;
		this.audioService = null;
		
		// Clears both drawables so the view stops holding the background image.
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable( null);
			this.backgroundImage.setBackgroundDrawable( null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Position plus listOffset is the playlist index; negative results are ignored.
		int trackIndex = position + this.listOffset;
		
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item) {
		boolean consumed = false;
		
		switch (item.getItemId()) {
		case R.id.share :
			startActivity( createShareIntent());
			consumed = true;
			break;
		// Shuffle items leave consumed false, so ThemeUtils and the superclass are still asked
		// about them.
		case R.id.shuffle_mode_on :
			setShuffleMode( PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off :
			setShuffleMode( PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off :
			// Repeat items are consumed only when a playlist exists.
			if ( this.playlist != null) {
				setRepeatMode( RepeatMode.OFF, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_single :
			if ( this.playlist != null) {
				setRepeatMode( RepeatMode.ONE_TRACK, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_all :
			if ( this.playlist != null) {
				setRepeatMode( RepeatMode.ALL_TRACKS, null);
				consumed = true;
			}
			break;
        case R.id.stop :
            if (this.audioService != null) {
                Intent stop = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                startService(stop);
            }
            consumed = true;
            break;
		case R.id.refresh :
			// Saving the scroll first lets updateListAdapter restore it once the expanded playlist
			// arrives.
			saveListPosition();
			expandPlaylist();
			consumed = true;
			break;
		case R.id.goto_current_track :
			if ( this.playlist != null) {
				AudioService service = this.audioService;
			}
			
			// Shows the no_current_track toast whether or not a playlist exists.
			Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			consumed = true;
			break;
		default :
			break;
		}
		
		// Short-circuits: ThemeUtils, then the superclass, are asked only when no case consumed
		// the item.
		return consumed || ThemeUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saved on every pause, so any later updateListAdapter restores it.
		saveListPosition();
		this.configurationChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO_DIALOG_ID) {
			// Fills the track-info dialog only while showingTrackInfo is set and its view exists.
			// The title falls back to track_has_no_title; artist, album, year, shoutcast and
			// description each show heading, underline and text only when non-empty, otherwise all
			// three are GONE.
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				
				if (titleText != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleText.setText(this.trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View header = this.trackInfoView.findViewById(R.id.artist_heading);
				View underline = this.trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					
					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(this.trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					
					if (underline != null) {
						underline.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				header = this.trackInfoView.findViewById(R.id.album_heading);
				underline = this.trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					
					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(this.trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					
					if (underline != null) {
						underline.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				header = this.trackInfoView.findViewById(R.id.year_heading);
				underline = this.trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					
					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(this.trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					
					if (underline != null) {
						underline.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				header = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				underline = this.trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					
					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(this.trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					
					if (underline != null) {
						underline.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				header = this.trackInfoView.findViewById(R.id.description_heading);
				underline = this.trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					
					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(this.trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						
						if (scrollView != null) {
							// Posting defers the scroll until after the current layout pass, when
							// the description text has its size.
							scrollView.post(new ScrollToPositionRunnableAlt( this, scrollView));
						}
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					
					if (underline != null) {
						underline.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GET_TRACK_INFO_PROGRESS_DIALOG_ID) {
			// Starts the fetch for gettingTrackInfoItem; each listener receives the item so
			// results can be matched to it.
			AudioItem audioItem = this.gettingTrackInfoItem;
			
			if (audioItem != null) {
				// Live streams use StreamInfoTask on the URI, assets are opened through the
				// AssetManager, and all other items use NetworkInfoTask on the URI.
				if (audioItem.getTrackType().isLiveStream()) {
					this.gettingTrackInfoItem = audioItem;
					final AudioItem savedAudioItem = audioItem;
					TrackInfoLoadedCallbackAlt trackInfoTaskListener = new TrackInfoLoadedCallbackAlt( this, savedAudioItem);
					StreamInfoTask streamInfoTask = new StreamInfoTask( trackInfoTaskListener);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute( new String[] { audioItem.getUri() });
				} else {
					this.gettingTrackInfoItem = audioItem;
					final AudioItem savedAudioItem = audioItem;
					TrackInfoLoadedCallbackAlt2 trackInfoTaskListener = new TrackInfoLoadedCallbackAlt2( this, savedAudioItem);
					
					if ( audioItem.isAsset()) {
						MetadataLoader assetInfoTask = new MetadataLoader( trackInfoTaskListener);
						trackInfoTask = assetInfoTask;
						
						try {
							String audioUri = audioItem.getUri();
							// Asset paths sit under the playlist folder: folder music and URI
							// a.mp3 open music/a.mp3, while a null or empty folder leaves the URI
							// as it is.
							String folder = this.playlist != null ? this.playlist.getFolder() : null;
							
							if ( folder != null && "".equals( folder) == false) {
								audioUri = folder + "/" + audioUri;
							}
							
							AssetFileDescriptor afd = getAssets().openFd( audioUri);
							assetInfoTask.execute( new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// If openFd fails, the task and item are cleared and
							// TrackInfoReadyRunnableAlt is posted with the item instead of
							// starting a task.
							e.printStackTrace();
							trackInfoTask = null;
							this.gettingTrackInfoItem = null;
							
							if ( this.handler != null) {
								final AudioItem errorAudioItem = audioItem;
								
								this.handler.post( new TrackInfoReadyRunnableAlt( this, errorAudioItem));
							}
						}
					} else {
						NetworkInfoTask fileInfoTask = new NetworkInfoTask( trackInfoTaskListener);
						trackInfoTask = fileInfoTask;
						fileInfoTask.execute( new String[] { audioItem.getUri() });
					}
				}
			} else {
				// Without an item there is nothing to fetch, so TrackInfoErrorRunnableAlt is posted
				// instead.
				if (this.handler != null) {
					this.handler.post(new TrackInfoErrorRunnableAlt(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu) {
		// Checks the submenu item matching the stored shuffle mode; any mode other than SEQUENTIAL
		// checks shuffle_mode_on.
		MenuItem submenuItem = menu.findItem(R.id.shuffle_mode);

		if (submenuItem != null) {
			SubMenu submenu = submenuItem.getSubMenu();

			if (submenu != null) {
				PlaylistMode mode = getPlaylistMode();
				int menuItemId = mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem menuItem = submenu.findItem(menuItemId);

				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		submenuItem = menu.findItem(R.id.repeat_mode);

		if (submenuItem != null) {
			SubMenu submenu = submenuItem.getSubMenu();
			
			if (submenu != null) {
				RepeatMode mode = getRepeatMode();
				int menuItemId;
				
				switch (mode) {
				case OFF :
					menuItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK :
					menuItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS :
					menuItemId = R.id.repeat_mode_all;
					break;
				default :
					// Unknown repeat modes check repeat_mode_off.
					menuItemId = R.id.repeat_mode_off;
					break;
				}
				
				MenuItem menuItem = submenu.findItem(menuItemId);
				
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// For expandable playlists the manager's last status decides: EXPANDED starts a new
		// expansion, SAVED reloads with a one-day max age (1000*60*60*24 = 86,400,000 ms), and any
		// other status does nothing.
		if (this.playlistIsExpandable) {
    		ActivityTracker.onRestart();
    		PlaylistStatus status = Audio66165_PlaylistManager.getStatus( this);
    		
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(1000 * 60 * 60 * 24);
    		}
    	}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept for onResume, which runs after this and applies it to the list.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (this.listState != null) {
			// Applied once, then cleared so a later resume keeps the current scroll.
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The keys written here are the ones onCreate and onRestoreInstanceState read back.
    	this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        
        if (this.gettingTrackInfoItem != null) {
        	outState.putParcelable("GettingTrackInfo", this.gettingTrackInfoItem);
        }
        
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        
        // The dialog's scroll offset is written only while it shows; otherwise the key is absent
        // and onCreate reads 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
        	View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
        	
        	if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
        }
        
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
        outState.putString("StatusText", this.statusText);
    }

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ThemeUtils.updateActionBar(getSupportActionBar(), this.themeIndex);
		// Re-read on every start.
		this.playerType = PodcastPreferences.getPlayerType(this);

		// Both services are bound together, once per start; onStop releases both.
		if ( this.serviceBound == false && this.bindRequested == false) {
    		this.bindRequested = true;
			Intent service = new Intent( "fr.lornelio.musicinstrumentalmp3.audio.action.START", null, this, AudioService.class);
	        service.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
    		bindService(service, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
    		bindService(new Intent( "fr.lornelio.musicinstrumentalmp3.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
    	}
		
        // Each receiver is created and registered only when its field is null, and onStop
        // unregisters and nulls it, so registrations stay paired across start and stop.
        if (this.audioServiceReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Audio66165$AudioServiceReceiver(this);
            
            if (this.audioServiceReceiver != null) {
            	registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        
		if (this.setRingtoneReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Audio66165$SetRingtoneReceiver( this);
            
            if (this.setRingtoneReceiver != null) {
            	registerReceiver( this.setRingtoneReceiver, intentFilter);
            }
        }
		
		if (this.playlistManagerReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Audio66165$PlaylistManagerReceiver( this);
            
            if (this.playlistManagerReceiver != null) {
            	registerReceiver( this.playlistManagerReceiver, intentFilter);
            }
        }
        
        // Refreshes the seek bar for a service that may already be bound.
        updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Saves an expandable playlist unless the manager is already saving one.
		if (this.playlistIsExpandable && Audio66165_PlaylistManager.isSaving( this) == false) {
    		savePlaylist();
    	}
		
		if ( this.pendingLoadTask != null) {
			this.pendingLoadTask.cancel( true);
			this.pendingLoadTask = null;
		}
		
		// Unbinds both connections when a bind was requested or completed, then clears the flags
		// so the next onStart binds again.
		if (this.serviceBound || this.bindRequested) {
			unbindService( this.audioServiceConnection);
			unbindService( this.cacheServiceConnection);
			this.cacheFlag = false;
			this.serviceBound = false;
			this.bindRequested = false;
		}
		
        if (this.audioServiceReceiver != null) {
        	unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        
        if (this.setRingtoneReceiver != null) {
        	unregisterReceiver( this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        
        if (this.playlistManagerReceiver != null) {
        	unregisterReceiver( this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        
        // Clears the cached views and removes any pending progressUpdater so no update runs while
        // stopped; updateSeekBar looks the seek bar up again.
        this.trackTitleView = null;
		if (this.seekBar != null) {
			this.seekBar.removeCallbacks(this.progressUpdater);
		}
    	this.seekBar = null;
		
		// Removes the spinner and any remembered request for it.
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

}
