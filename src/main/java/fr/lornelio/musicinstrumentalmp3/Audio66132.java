/*
 * Shows a playlist of bundled audio tracks as a list with playback controls, and drives the
 * separately running AudioService and AudioCacheService through start-service intents and bound
 * connections. The playlist is built directly from resource arrays, or, when it is expandable,
 * comes from Audio66132_PlaylistManager. That manager loads, expands and saves it in the
 * background and hands the result back through a static slot and broadcasts. onStart binds both
 * services and registers the three receivers, and onStop saves the playlist, unbinds the services
 * and unregisters the receivers. Code that uses audioService or cacheService checks them for null.
 * Repeat and shuffle modes are kept in shared preferences and copied onto both the activity's
 * playlist and the service's.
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

public class Audio66132 extends SherlockListActivity
                         implements View.OnClickListener
{
	/**
	 * trackTitle through trackDescription hold the metadata shown by the track-info dialog (id 2)
	 * and survive recreation through onSaveInstanceState and onCreate.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * This is the vertical scroll of the track-info dialog, read from its scroll view while the
	 * dialog shows and saved under TrackInfoScrollY.
	 */
	int scrollY;
	/**
	 * When true, onPrepareDialog fills dialog 2 from the track fields; it is saved so a recreated
	 * activity keeps the dialog's content.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	private boolean retainingConfig;
	/**
	 * This is added to every list position to form the playlist index used by playTrack and by the
	 * context menu handlers.
	 */
	private int listOffset;
	/**
	 * This is the track whose metadata the progress dialog (id 3) is fetching. It is saved as a
	 * Parcelable so the lookup can be redone after recreation.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * The list view state is captured in onSaveInstanceState, read back in onRestoreInstanceState
	 * and applied once in onResume, after which it is cleared.
	 */
	private Parcelable listState;
	private MenuItem refreshItem;
	/**
	 * Set when showRefreshing runs before the refresh menu item exists; onCreateOptionsMenu shows
	 * the spinner once it finds the item.
	 */
	private boolean progressPending;
	/**
	 * The refresh menu item is kept only while this is true, which onCreate sets for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * When true, the next refreshList that has both a playlist and a service decides whether to
	 * start track 0 and then clears the flag. onCreate resets it to false.
	 */
	boolean pendingRestore;

	private ImageView backgroundImage;
	/**
	 * -1 means no style has been chosen yet; onCreate replaces it with ThemeUtils.getThemeId.
	 */
	int streamType = -1;

	Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Each receiver is created and registered in onStart only when null, and unregistered and
	 * nulled in onStop, so at most one of each is registered at a time.
	 */
	private Audio66132$AudioServiceReceiver audioServiceReceiver;
	private Audio66132$SetRingtoneReceiver ringtoneReceiver;
	private Audio66132$PlaylistManagerReceiver playlistReceiver;
	/**
	 * These fields are package-visible so the receivers can update them, and they are looked up
	 * lazily, so each may be null until first use or after onStop.
	 */
	TextView timeCurrentView;
	SeekBar seekBar;
	/**
	 * Holds the last text given to setTrackTitle, even when the title view was missing. It is
	 * compared by the receivers and saved across recreation.
	 */
	String statusText;
	private TextView timeTotalView;
	private TextView trackTitleView;
	TrackInfoTask loadTask;
	private CacheRefreshTaskAlt infoTask;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Toast toast = null;

	/**
	 * Together with bindRequested, this keeps onStart from binding twice and tells onStop whether
	 * unbinding is needed.
	 */
	boolean serviceBound = false;
	boolean cacheAvailable;
	/**
	 * Set whenever bindService is called and cleared after unbinding in onStop.
	 */
	private boolean bindRequested = false;

	AudioService audioService;
	AudioCacheService cacheService;

	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean ringtoneAllowed = true;
	private boolean shareMenuEnabled = true;

	private static boolean enabledByDefault = true;
	private static ActionBarHelper themeHelper = new ActionBarHelper();

	/**
	 * These connections are passed to bindService in onStart and playTrack, and to unbindService
	 * in onStop.
	 */
	private ServiceConnection playbackConnection = new PlayerServiceConnection2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);

	/**
	 * The ticker is started while this playlist's track is paused, and stopped by the other
	 * playback states in the receivers.
	 */
	Ticker ticker = new Ticker(new BlinkRunnable3(this));

	/**
	 * Posted on the seek bar one second ahead while playing. updateSeekBar removes any earlier
	 * post first, and onStop removes it.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable2(this);
	AudioCacheStore currentTask;
	boolean timeShownNext = false;

	private final Handler mainHandler = new Handler();

	/**
	 * Rotation read at the end of onCreate; it stays -1 if no default display is returned.
	 */
	private int displayRotation = -1;

	/**
	 * Builds share text for one track: the title, then artist, album and year in parentheses
	 * joined by commas, plus the URI for remote items, all inside the listening_to string.
	 * Example: title "Song", artist "A", no album, year "1999", local item gives "Song (A, 1999)".
	 * An untitled item falls back to its URI alone, and a null item gives an empty argument.
	 */
	private String describeTrack(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			text = item.getTitle();
			if (text == null || text.length() <= 0)
			{
				String file = item.getUri();
				if (file != null && file.length() > 0)
				{
					text = item.getUri();
				}
				else
				{
					text = "";
				}
			}
			else
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear)
				{
					text += " (";

					if (hasArtist)
					{
						text += artist;
						if (hasAlbum)
						{
							text += ", " + album;
						}
						if (hasYear)
						{
							text += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						text += album;
						if (hasYear)
						{
							text += ", " + year;
						}
					}
					else if (hasYear)
					{
						text += year;
					}

					text += ")";
				}
				if (item.isRemote())
				{
					if (text.length() > 0)
					{
						text += " ";
					}
					text += item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, text);
	}

	/**
	 * Asks SetRingtoneService to install a track as ringtone, notification or alarm sound. A toast
	 * refuses the request when external storage is not mounted, when there is no playlist or item,
	 * when the track is a live stream, or when a ringtone is asked for on a device without
	 * telephony. In the messages that name the sound type, getSoundTypeName throws for any type
	 * other than the three RingtoneManager ones.
	 */
	private void setAsSound(int trackIndex, int type)
	{
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item = null;

				if (playlist.isValidIndex(trackIndex))
				{
					item = playlist.getItem(trackIndex);
				}
				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!canSetRingtone() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					}
					else
					{
						// The item, its folder and the sound type travel as extras; the service
						// does the work and answers with broadcasts caught by SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
						intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
				getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to LOAD the saved JSON playlist, passing maxAgeMillis as the
	 * max-age extra. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in the
	 * PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.action.LOAD",
				null, Audio66132.this, Audio66132_PlaylistManager.class);
		intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME",
			"Audio66132_playlist.json");
		intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Binds the current playlist to the list, creating the adapter on first use, and then scrolls
	 * to the listIndex and listTop stored by saveListPosition (0 and 0 if never saved). A null
	 * listView makes the call do nothing.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio66132));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(0);
			if (prefs != null)
			{
				int position = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(position, top);
			}

			if (pendingRestore && playlist != null && audioService != null)
			{
				boolean newPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				// Plays index 0 when the service asked for autoplay, or when it holds a track
				// while isSamePlaylist was false for the two playlists.
				if (audioService.isAutoPlayRequested() ||
					(audioService.hasTrack() && !newPlaylist))
				{
					playTrack(0);
				}

				// The flag is cleared whether or not playback started, so the restore decision is
				// made at most once.
				pendingRestore = false;
			}
		}
	}

	// Hands the given playlist to the service, keeping the service's current track selected
	final void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist svcPlaylist = audioService.getPlaylist();
			if (svcPlaylist != null)
			{
				Playlist.beginMerge();
				// When the service already holds the activity's own playlist object, the index
				// matching is skipped and only the player state is copied.
				if (svcPlaylist != playlist)
				{
					if (!svcPlaylist.isSamePlaylist(newPlaylist))
					{
						// The service's playlist is unrelated to newPlaylist, so the service is
						// left exactly as it was.
						return;
					}
					// The service's index is kept only if it points at the item the service is
					// actually playing. Otherwise the playing item is searched in newPlaylist with
					// indexOf, then by URI. Example: the service reports index 3 but plays the
					// item found at 5, so 5 becomes current.
					int currentTrackIndex = svcPlaylist.getCurrentIndex();
					if (currentTrackIndex == -1 ||
						!AudioItem.isSame(svcPlaylist.getItem(currentTrackIndex),
						audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							currentTrackIndex = newPlaylist.indexOf(item);
							if (currentTrackIndex == -1)
							{
								currentTrackIndex = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else
						{
							currentTrackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(currentTrackIndex))
					{
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// This is also reached when the service had no playlist yet, so the service simply
			// receives newPlaylist.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Shows the shuffle-on icon only for SHUFFLE, and any other mode shows the off icon. mode must
	 * be non-null, since switching on null throws.
	 */
	void updateShuffleIndicator(PlaylistMode mode)
	{
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			switch (mode)
			{
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies a shuffle mode to both the activity's playlist and the service's, and stores it
	 * under PLAYLIST_MODE, where getPlaylistMode reads it. It then updates the icon and shows
	 * toastText if it is non-empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist svcPlaylist = null;
		if (audioService != null)
		{
			svcPlaylist = audioService.getPlaylist();
		}
		if (svcPlaylist != null)
		{
			svcPlaylist.setPlaylistMode(mode);
			// The service's copy is reshuffled only when there is no local playlist or
			// hasSameOrder reports a different order from the local one.
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ?
					!svcPlaylist.hasSameOrder(playlist) : true))
			{
				svcPlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons, with the off icon as the fallback; the
	 * indicator is looked up on every call.
	 */
	void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			switch (mode)
			{
				case OFF:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Pushes the repeat mode to the service and to the local playlist, stores it under REPEAT_MODE
	 * for getRepeatMode, updates the icon and toasts if text is given.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * One Toast is reused and its text replaced, so quick repeated toggles update a single toast
	 * instead of queueing several.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Shows pause and hides play only when playing is true and this playlist is the one in the
	 * service; in every other case play is shown. Both buttons are looked up once and cached.
	 */
	void updatePlayButtons(boolean playing)
	{
		boolean show = playing && isPlayingHere();

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (show)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (show)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts a track: it becomes current in the local playlist, the playlist is handed to the
	 * service, and the service's play action is sent with TRACK_INDEX. A list adapter must already
	 * be set. If the service is not yet bound, the same intent is used to bind it; otherwise the
	 * seek bar is refreshed at once. Nothing is sent without a service or an adapter item.
	 */
	void playTrack(int trackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null)
		{
			// Start playing
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
				Audio66132.this, audioService.getClass());
			serviceIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX", trackIndex);
			Audio66132.this.startService(serviceIntent);
			// Dropping the cached view makes updateSeekBar look it up again and refill the title
			// from the service's now-playing text.
			trackTitleView = null;

			if (!serviceBound)
			{
				bindRequested = true;
				bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
	}

	private void setTotalTime(String time)
	{
		if (timeTotalView == null)
		{
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null)
		{
			timeTotalView.setText(time);
		}
	}

	/**
	 * Returns the localized name of a RingtoneManager sound type for messages, and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getSoundTypeName(int type)
	{
		String result = null;

		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				result = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				result = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM:
			{
				result = getString(R.string.alarm_sound);
				break;
			}
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return result;
	}

	void setCurrentTime(String time)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(time);
		}
	}

	/**
	 * statusText is updated even when the view cannot be found, so the text still reaches
	 * onSaveInstanceState and the receivers' comparisons.
	 */
	final void setTrackTitle(String text)
	{
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds a base playlist, with no tracks added here, that carries the current modes and this
	 * class as owner. It parks the playlist in the manager's static slot and asks the manager to
	 * fill it from the four resource arrays and save it as JSON afterwards. The result arrives as
	 * PLAYLIST_EXPANDED or ERROR in the PlaylistManagerReceiver, which hides the spinner shown
	 * here.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Audio66132_PlaylistManager.class);
		String sourcePlaylist = "Audio66132/playlist_481261_511117_66132";
		Playlist basePlaylist = new PlaylistExpander(this).setName(sourcePlaylist).
			setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).
			setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (basePlaylist != null)
		{
			// The slot is filled before startService, so the manager finds the base playlist when
			// it handles EXPAND.
			Audio66132_PlaylistManager.setPlaylist(basePlaylist);
			intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio66132_track_files);
			intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio66132_track_titles);
			intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio66132_track_descriptions);
			intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio66132_track_types);
			intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME",
				"Audio66132_playlist.json");
			intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshing();
		}
		else
		{
			// If the builder returns null, the current list is shown again and no request is sent.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Just refresh the current list
			refreshList(getListView());
		}
	}

	/**
	 * Reads REPEAT_MODE from shared preferences, defaulting to OFF. The playlist and service
	 * fallbacks apply only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
		if (prefs != null)
		{
			// The stored string must be a RepeatMode name, since valueOf throws for anything else.
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Reads PLAYLIST_MODE from shared preferences, defaulting to SEQUENTIAL. A stored value that
	 * is not a PlaylistMode name makes valueOf throw, and the fallbacks apply only when the
	 * preferences object is null.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
		if (prefs != null)
		{
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
				PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset under listIndex and listTop in this
	 * activity's private preferences, read back by refreshList. It also records the playlist's
	 * player state and current index.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// Example: row 12 scrolled 30 px past the top stores 12 and -30, so setSelectionFromTop
		// brings back the same partial row. An empty list stores offset 0.
		int top = (view == null ? 0 : view.getTop());

		SharedPreferences prefs = getPreferences(0);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only when the service's playlist counts as the same as this screen's. Playback
	 * broadcasts, the seek bar and the prev and next buttons are gated on it.
	 */
	final boolean isPlayingHere()
	{
		return (audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	// True when the cache service holds a downloaded file for the given track
	final boolean isCached(String uri)
	{
		return (cacheService != null && uri != null && uri.length() > 0 &&
				new File(cacheService.getFilePath(uri)).exists());
	}

	/**
	 * Treats the device as able to take a ringtone unless it reports PHONE_TYPE_NONE; a missing
	 * TelephonyManager also counts as able.
	 */
	private boolean canSetRingtone()
	{
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Chooses share text in this order: the service's now-playing text (unless it is the no-track
	 * string) plus the URI of a remote current item, then the local current track through
	 * describeTrack, then the app title. Example: now-playing "Song" with a remote item at uri u
	 * gives listening_to("Song") followed by " " and u.
	 */
	private Intent buildShareIntent()
	{
		String text = "";

		if (audioService != null && audioService.hasTrack())
		{
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 &&
				!trackTitle.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote())
			{
				if (text.length() > 0)
				{
					text += " ";
				}
				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			text = describeTrack(playlist.getCurrentItem());
		}

		// This fallback also covers a service whose track has no usable text and is not remote.
		if (text.length() == 0)
		{
			text = getString(R.string.listening_to, ThemeUtils.getAppTitle(this, streamType));
		}

		// Prepare to share
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}

	/**
	 * If the refresh menu item does not exist yet, only progressPending is set, and
	 * onCreateOptionsMenu applies the spinner later.
	 */
	private void showRefreshing()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	/**
	 * progressPending is cleared too, so a menu created afterwards does not bring the spinner
	 * back.
	 */
	final void hideRefreshing()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Re-finds the seek bar on every call and enables it only while this playlist is in the
	 * service. With a track loaded, it sets the maximum to the duration and sets the position and
	 * both time labels, and while playing it posts seekUpdater one second ahead. It then
	 * reattaches the seek listener and syncs the play and pause buttons.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null)
		{
			if (audioService == null || !isPlayingHere())
			{
				seekBar.setEnabled(false);
			}
			else
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					// A position or duration of -1 from the service is shown as 0 and 0:00.
					if (seekPosition != -1)
					{
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTotalTime(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTime("0:00");
					}

					boolean playing = audioService.isPlaying();
					if (playing)
					{
						// Removing first keeps at most one pending progress update, however often
						// this method runs.
						seekBar.removeCallbacks(seekUpdater);
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A new SeekBarListener is attached on every enabled pass, replacing the previous
				// one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

				boolean playing = audioService.isPlaying();

				updatePlayButtons(playing);
			}
		}
	}

	/**
	 * Parks the current playlist in the manager's static slot before sending SAVE, so the manager
	 * writes this playlist to the JSON file.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.action.SAVE",
				null, Audio66132.this, Audio66132_PlaylistManager.class);
		intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME",
			"Audio66132_playlist.json");
		Audio66132_PlaylistManager.setPlaylist(playlist);
		Audio66132.this.startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Play re-sends the playlist with the current index (0 without a playlist). Pause and stop go
	 * straight to the service. Prev and next use the service only while it plays this playlist;
	 * otherwise they move the local selection and redraw the list.
	 */
	@Override
	public void onClick(View button)
	{
		if (button != null)
		{
			int id = button.getId();

			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// The playlist is handed over before the play action, so the service plays
					// this list even if it held another one.
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Audio66132.this, audioService.getClass());
					serviceIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX",
						(playlist != null ? playlist.getCurrentIndex() : 0));
					serviceIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
					Audio66132.this.startService(serviceIntent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Audio66132.this.startService(new Intent(audioService.getPauseAction(), null, Audio66132.this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Audio66132.this.startService(new Intent(audioService.getStopAction(), null, Audio66132.this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				if (isPlayingHere())
				{
					Audio66132.this.startService(new Intent(audioService.getPreviousAction(), null, Audio66132.this, audioService.getClass()));
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingHere())
				{
					Audio66132.this.startService(new Intent(audioService.getNextAction(), null, Audio66132.this, audioService.getClass()));
				}
				else
				{
					if (playlist != null)
					{
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Each press advances the repeat cycle OFF, ONE_TRACK, ALL_TRACKS, OFF, saving the
				// new mode and toasting it.
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	/**
	 * Item ids carry the row position and group ids the action; the position plus listOffset gives
	 * the playlist index. Groups 1 to 4 and 6 are the ones onCreateContextMenu adds. Any unknown
	 * group is handed to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = false;
		int topIndex = item.getItemId();
		// An item id of -1 is not tied to a row and goes to the superclass.
		if (topIndex != -1)
		{
			int trackIndex = listOffset + topIndex;
			AudioItem selected = null;
			switch (item.getGroupId())
			{
				// The result is true even when the action is not allowed, so the menu event counts
				// as consumed.
				case 1: // ringtone
					if (ringtoneAllowed)
					{
						setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					result = true;
					break;

				case 2: // notification
					if (notificationAllowed)
					{
						setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					result = true;
					break;

				case 3: // alarm
					if (alarmAllowed)
					{
						setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					result = true;
					break;

				// The share text describes the chosen row, not the playing track, and an activity
				// chooser is started only when an item was found.
				case 4: // share
					result = true;
					if (shareAllowed)
					{
						String text = "";
						Intent intent = null;

						if (playlist != null)
						{
							selected = playlist.getItem(trackIndex);
							if (selected != null)
							{
								text = describeTrack(selected);

								if (text.length() == 0)
								{
									text = getString(R.string.listening_to,
										ThemeUtils.getAppTitle(this, streamType));
								}

								// Prepare to share
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;

				// Stores the item and opens progress dialog 3; onPrepareDialog then starts the
				// metadata lookup for gettingTrackInfo.
				case 6: // track info
					if (playlist != null)
					{
						selected = playlist.getItem(trackIndex);
						if (selected != null)
						{
							selected.getTrackType().isLiveStream();
							gettingTrackInfo = selected;
							showDialog(3);
						}
					}
					result = true;
					break;

				// Downloads a downloadable, non-live track through the bound cache service or,
				// when it is not bound, through a DOWNLOAD intent with AUTOPLAY true.
				case 11:
					result = true;
					if (playlist != null)
					{
						selected = playlist.getItem(trackIndex);
						if (selected != null)
						{
							if (selected.isDownloadable() &&
								!selected.getTrackType().isLiveStream()) // skip live streams
							{
								if (cacheService != null)
								{
									cacheService.download(selected.getUri(), false, true);
								}
								else
								{
									Intent downloadIntent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI",
										selected.getUri());
									downloadIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", true);
									startService(downloadIntent);
								}
							}
						}
					}
					break;

				// Same as group 11, except that the intent path sends AUTOPLAY false and the bound
				// call passes false as its last argument.
				case 12:
					result = true;
					if (playlist != null)
					{
						selected = playlist.getItem(trackIndex);
						if (selected != null)
						{
							if (selected.isDownloadable() &&
								!selected.getTrackType().isLiveStream()) // skip live streams
							{
								if (cacheService != null)
								{
									cacheService.download(selected.getUri(), false, false);
								}
								else
								{
									Intent downloadIntent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI",
										selected.getUri());
									downloadIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", false);
									startService(downloadIntent);
								}
							}
						}
					}
					break;

				// Cancelling goes only through the bound cache service; without a binding nothing
				// is sent.
				case 13:
					result = true;
					if (playlist != null)
					{
						if (cacheService != null)
						{
							selected = playlist.getItem(trackIndex);
							if (selected != null)
							{
								cacheService.cancelDownload(selected.getUri());
							}
						}
					}
					break;

				// Groups 14 and 15 both start the chosen row through playTrack.
				case 14: // play
					result = true;
					playTrack(trackIndex);
					break;

				case 15:
					result = true;
					playTrack(trackIndex);
					break;

				// Pauses only when the chosen row is the current track of the playlist the service
				// is playing.
				case 16: // pause
					result = true;
					if (audioService != null)
					{
						if (playlist != null)
						{
							boolean newPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
							if (newPlaylist && playlist.isCurrentIndex(trackIndex))
							{
								audioService.refresh();
								audioService.setAutoPlay(false);
								Audio66132.this.startService(
									new Intent(audioService.getPauseAction(), null,
									Audio66132.this, audioService.getClass()));
							}
						}
					}
					break;

				case 17: // stop
					result = true;
					if (audioService != null)
					{
						if (playlist != null)
						{
							boolean newPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
							if (newPlaylist && playlist.isCurrentIndex(trackIndex))
							{
								audioService.refresh();
								audioService.setAutoPlay(false);
								Audio66132.this.startService(
									new Intent(audioService.getStopAction(), null,
									Audio66132.this, audioService.getClass()));
							}
						}
					}
					break;

				// Rewinds the current track to 0 when this row is playing, and resets the row's
				// stored position to 0 when the cache service is bound.
				case 18:
					result = true;
					if (audioService != null)
					{
						if (playlist != null)
						{
							boolean newPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
							boolean playing = newPlaylist &&
								playlist.isCurrentIndex(trackIndex);

							if (playing)
							{
								audioService.refresh();
								audioService.setAutoPlay(false);
								audioService.seekTo(0);
							}
							if (playing || cacheService != null)
							{
								if (cacheService != null)
								{
									cacheService.setProgress(playlist.getUri(trackIndex), 0);
								}

								BaseAdapter adapter = (BaseAdapter)getListAdapter();
								if (adapter != null)
								{
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;

				// Deletes the cached file through the bound service, or through a DELETE intent
				// when the service is not bound.
				case 19: // delete
					result = true;
					if (playlist != null)
					{
						selected = playlist.getItem(trackIndex);
						if (selected != null)
						{
							if (cacheService != null)
							{
								cacheService.deleteCache(selected.getUri());
							}
							else
							{
								Intent deleteIntent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI",
									selected.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;

				// This returns at once, so result is not used for unknown groups.
				default:
					return super.onContextItemSelected(item);
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Inflates the controls stub, wires the click listeners, and sets up the action bar and
	 * background. It restores dialog and spinner state from the bundle and then obtains the
	 * playlist, either from the manager or built directly from resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null)
		{
			musicControls.setLayoutResource(R.layout.music_controls);
			// -1 equals View.NO_ID, so the inflated layout keeps its own root id.
			musicControls.setInflatedId(-1);
			View controlsLayout = musicControls.inflate();
			if (controlsLayout == null)
			{
				musicControls.setVisibility(View.GONE); // inflate failed, so hide the stub
			}
			else
			{
				TextView textTitle = (TextView)controlsLayout.
					findViewById(R.id.track_title);
				if (textTitle != null)
				{
					// If the colour cannot be parsed, the title keeps its default colour.
					try
					{
						textTitle.setTextColor(ColorParser.parseColor("#ffffff"));
					}
					catch (IllegalArgumentException x)
					{
					}
				}
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton btn = (ImageButton)findViewById(R.id.prev);
		if (btn != null)
		{
			btn.setOnClickListener(this);
		}

		btn = (ImageButton)findViewById(R.id.next);
		if (btn != null)
		{
			btn.setOnClickListener(this);
		}

		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null)
		{
			indicatorBox.setOnClickListener(this);
		}
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null)
		{
			indicatorBox.setOnClickListener(this);
		}

		if (streamType == -1)
		{
			streamType = ThemeUtils.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			String theme = "classic";
			boolean force = false;
			ThemeUtils.setupActionBar(actionBar, force, themeHelper.shouldUseHomeAsUp(this, theme));
			ThemeUtils.updateActionBar(actionBar, streamType);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio66132_background_image);
		}

		boolean shouldExpand = false;

		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfo = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// shouldExpand means a track-info dialog was pending or shown before recreation; it
			// makes the load below pass a max age of 0.
			shouldExpand = (gettingTrackInfo != null) || showingTrackInfo;
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Cleared here, so refreshList does not start a restore until something sets it again.
		pendingRestore = false;

		// When isActive reports false, an expandable playlist is requested from the saved JSON,
		// and a NOT_LOADED answer leads to expansion. A playlist that is not expandable is built
		// at once from the four resource arrays.
		if (!Audio66132_PlaylistManager.isActive(this))
		{
			boolean canExpand = Playlist.isExpandable(this, R.array.Audio66132_track_types,
				R.array.Audio66132_track_files);
			playlistExpandable = canExpand;
			if (canExpand)
			{
				needRefreshAction = true;
			}
			if (canExpand)
			{
				// The max age is 0 when shouldExpand is true, or one day otherwise: 24 * 3600 *
				// 1000 = 86,400,000 ms.
				loadPlaylist((shouldExpand ? 0 : 24 * 3600 * 1000));
			}
			else
			{
				String sourcePlaylist = "Audio66132/playlist_481261_511117_66132";
				playlist = new PlaylistExpander(this).setName(sourcePlaylist).
					addTracks(this, R.array.Audio66132_track_files,
					R.array.Audio66132_track_titles,
					R.array.Audio66132_track_descriptions,
					R.array.Audio66132_track_types).
					setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).
					setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		}
		else
		{
			// With the manager active, the expandable flags are computed only on a fresh start;
			// after recreation they come from the bundle.
			if (savedInstanceState == null)
			{
				boolean canExpand = Playlist.isExpandable(this, R.array.Audio66132_track_types,
					R.array.Audio66132_track_files);
				playlistExpandable = canExpand;
				needRefreshAction = canExpand;
			}
			// The spinner is shown again for an expansion still in progress.
			if (Audio66132_PlaylistManager.isExpanding(this))
			{
				showRefreshing();
			}
		}

		// The hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		Analytics.init(this);

		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

		Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each entry's item id is the row position and its group id the action number that
	 * onContextItemSelected switches on. The track-info entry needs a non-null item. The sound
	 * entries depend on the allow flags, and the ringtone entry also on telephony. Nothing is
	 * added for a row outside the playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
		ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// menuInfo is cast without a check, so the menu must come from the list registered in
		// onCreate.
		int trackIndex = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(trackIndex))
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());

				menu.add(6/*groupId*/, info.position/*itemId*/, 0,
					R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed && canSetRingtone())
			{
				menu.add(1/*groupId*/, info.position/*itemId*/, 0,
					R.string.audio_context_menu_ringtone);
			}

			if (notificationAllowed)
			{
				menu.add(2/*groupId*/, info.position/*itemId*/, 0,
					R.string.audio_context_menu_notification_sound);
			}

			if (alarmAllowed)
			{
				menu.add(3/*groupId*/, info.position/*itemId*/, 0,
					R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed)
			{
				menu.add(4/*groupId*/, info.position/*itemId*/, 0,
					R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about box, 2 the track-info view (filled later in onPrepareDialog), and 3 an
	 * indeterminate progress dialog with a TaskCancelListener. Other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int which)
	{
		Dialog dialog = null;

		switch (which)
		{
			case 0:
			{
				dialog = AboutDialogHelper.createAboutDialog(Audio66132.this);
				break;
			}

			case 2:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog d = new AlertDialog.Builder(this).
					setTitle(R.string.track_info_dialog_title).setView(trackInfoView).
					setPositiveButton(android.R.string.ok, new DismissClickListener2(this)).
					setOnCancelListener(new CancelDialogListener(this)).create();
				dialog = d;
				break;
			}

			case 3:
			{
				ProgressDialog d = new ProgressDialog(this);
				d.setMessage(getString(R.string.getting_track_info));
				d.setIndeterminate(true);
				d.setOnCancelListener(new TaskCancelListener(this));
				dialog = d;
				break;
			}

			default:
			{
				dialog = super.onCreateDialog(which);
				break;
			}
		}

		return dialog;
	}

	/**
	 * The share provider gets the intent built by buildShareIntent when the menu is created, so
	 * later track changes are not reflected until the menu is rebuilt.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider share = (ShareActionProvider)
					item.getActionProvider();
				if (share != null)
				{
					share.setShareHistoryFileName("share_history.xml");
					share.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is applied now that the item exists.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending)
			{
				showRefreshing();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the running metadata task and drops the service reference and the background
	 * drawables, so the destroyed activity no longer references them.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService svc = audioService;

		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		gettingTrackInfo = null;
		audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * The list position plus listOffset gives the track to play; negative indices are ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		int trackIndex = position + listOffset;

		if (trackIndex >= 0)
		{
			playTrack(trackIndex);
		}

		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * The shuffle items leave selected false, so the event is also offered to ThemeUtils and the
	 * superclass. The repeat items count as handled only when there is a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean selected = false;

		switch (item.getItemId())
		{
			case R.id.stop:
			{
				if (audioService != null)
				{
					Audio66132.this.startService(new Intent(audioService.getStopAction(), null,
							Audio66132.this, audioService.getClass()));

				}
				selected = true;
				break;
			}
			case R.id.share:
			{
				startActivity(buildShareIntent());
				selected = true;
				break;
			}
			case R.id.refresh:
			{
				// The scroll position is saved first, so refreshList can restore it once the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				selected = true;
				break;
			}
			case R.id.shuffle_mode_on:
			{
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off:
			{
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					selected = true;
				}
				break;
			}
			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					selected = true;
				}
				break;
			}
			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					selected = true;
				}
				break;
			}
			case R.id.goto_current_track:
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				selected = true;
				break;
			}
		}

		return selected || ThemeUtils.handleOptionsItem(this, item) ||
			super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);

		super.onPause();
		saveListPosition();

		// Only onRetainNonConfigurationInstance sets this back to true, and it runs after onPause
		// during a configuration change.
		retainingConfig = false;
	}

	/**
	 * For dialog 2, the heading, rule line and text of each metadata field are shown only when the
	 * field is non-empty; otherwise all three are hidden. For dialog 3, a metadata task is started
	 * according to the source: StreamInfoTask for live streams, MetadataLoader on an asset
	 * descriptor for bundled files, and NetworkInfoTask for other URIs.
	 */
	@Override
	protected void onPrepareDialog(int which, Dialog dialog)
	{
		super.onPrepareDialog(which, dialog);

		if (which == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					if (trackTitle != null && trackTitle.length() > 0)
					{
						textView.setText(trackTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollview = (ScrollView)trackInfoView.
							findViewById(R.id.scrollview);
						if (scrollview != null)
						{
							// The scroll restore is posted so that it runs after the current
							// layout pass, not during dialog preparation.
							scrollview.post(new ScrollRunnable(this, scrollview));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (which == 3)
		{
			// The task is stored in loadTask so that onDestroy can cancel it.
			AudioItem item = gettingTrackInfo;
			if (item != null)
			{
				if (item.getTrackType().isLiveStream())
				{
					// Live stream
					gettingTrackInfo = item;
					MetadataUpdateCallback callback = new MetadataUpdateCallback(this, item);
					StreamInfoTask metadataTask = new StreamInfoTask(callback);
					loadTask = metadataTask;
					metadataTask.execute(new String[] { item.getUri() });
				}
				else
				{
					// Local file
					gettingTrackInfo = item;
					MetadataLoadCallback callback = new MetadataLoadCallback(this, item);
					if (item.isAsset())
					{
						MetadataLoader metadataTask = new MetadataLoader(callback);
						loadTask = metadataTask;
						try
						{
							String file = item.getUri();
							// Asset path example: folder "music" and uri "a.mp3" open
							// "music/a.mp3"; a null or empty folder opens the uri as it is.
							String folder = (playlist != null ? playlist.getFolder() : null);
							if (folder != null && !"".equals(folder))
							{
								file = folder + "/" + file;
							}
							metadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(file) });
						}
						catch (IOException x)
						{
							// When the asset cannot be opened, the lookup state is cleared and
							// ResetMetadataRunnable is posted instead of a task running.
							x.printStackTrace();
							loadTask = null;
							gettingTrackInfo = null;

							if (mainHandler != null)
							{
								mainHandler.post(new ResetMetadataRunnable(this, item));
							}
						}
					}
					else
					{
						NetworkInfoTask metadataTask = new NetworkInfoTask(callback);
						loadTask = metadataTask;
						metadataTask.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (mainHandler != null)
			{
				// Without an item, TrackInfoErrorRunnable is posted to the main handler rather
				// than run inside dialog preparation.
				mainHandler.post(new TrackInfoErrorRunnable(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null)
		{
			SubMenu shuffleMode = shuffleMenu.getSubMenu();
			if (shuffleMode != null)
			{
				PlaylistMode mode = getPlaylistMode();
				MenuItem item = shuffleMode.findItem(mode == PlaylistMode.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null)
				{
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null)
		{
			SubMenu repeatMode = repeatMenu.getSubMenu();
			if (repeatMode != null)
			{
				RepeatMode mode = getRepeatMode();
				int id;
				switch (mode)
				{
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
						break;
				}
				MenuItem item = repeatMode.findItem(id);
				if (item != null)
				{
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, the playlist is refreshed from the manager's last status: EXPANDED
	 * runs the expansion again, and SAVED reloads with a one-day max age. Other statuses do
	 * nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			ActivityTracker.onRestart();
		}

		if (playlistExpandable)
		{
			PlaylistStatus status = Audio66132_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(24 * 3600 * 1000);
			}
		}
	}

	/**
	 * Only the list state is picked up here; the other saved keys are read in onCreate.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * A pending list state is applied once and then cleared, so later resumes keep the user's
	 * current scroll.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	/**
	 * Marks that the activity is being recreated for a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here match those read in onCreate. The dialog scroll is refreshed from the
	 * live view only while the track-info dialog shows; otherwise the last known value is not
	 * written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The list state is also kept in the field, so onResume can apply it if this instance
		// resumes without being recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (gettingTrackInfo != null)
		{
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				scrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the playback and cache services once per start, guarded by serviceBound and
	 * bindRequested. It registers the three receivers if they are absent and then syncs the seek
	 * bar.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ThemeUtils.updateActionBar(actionBar, streamType);

		playerType = PodcastPreferences.getPlayerType(this);

		// Start the service and bind to it
		if (!serviceBound && !bindRequested)
		{
			// Both services are bound together under one guard, and onStop unbinds both
			// connections together.
			bindRequested = true;
			Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.audio.action.START", null, Audio66132.this,
				AudioService.class);
			intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.START", null, this,
				AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// The filters list every action the receivers test, plus the default category.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED");
			filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED");
			filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED");
			filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio66132$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET");
			filter.addAction("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio66132$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66132.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio66132$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}

		// updateSeekBar uses whatever service reference is already held; it disables the bar while
		// audioService is null or plays another playlist.
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is busy, cancels infoTask, unbinds both
	 * services, unregisters the receivers and drops the cached views.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		// Saving is skipped while isBusy reports true, so a running load or expansion is not raced
		// by a SAVE.
		if (playlistExpandable)
		{
			if (!Audio66132_PlaylistManager.isBusy(this))
			{
				savePlaylist();
			}
		}

		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		// The connections are unbound only when a bind was requested, since unbinding a connection
		// that was never bound throws.
		if (serviceBound || bindRequested)
		{
			unbindService(playbackConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cached views are dropped so they are found again after the next onStart, and the
		// pending progress update is removed along with the bar.
		trackTitleView = null;
		if (seekBar != null)
		{
			seekBar.removeCallbacks(seekUpdater);
		}
		seekBar = null;
		hideRefreshing();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService svc = audioService;
	}
}
