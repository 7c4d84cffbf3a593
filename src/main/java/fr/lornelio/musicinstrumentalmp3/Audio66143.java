/*
 * List activity that shows a playlist of preset tracks and drives playback through a bound
 * AudioService and AudioCacheService. onStart binds both services, registers three broadcast
 * receivers and refreshes the seek bar; onStop saves the playlist, unbinds, unregisters and clears
 * the view references, so each onStart must be paired with an onStop. An expandable playlist is
 * loaded or expanded by Audio66143_PlaylistManager, which returns it through its static current
 * playlist and PLAYLIST_* broadcasts; a plain one is built at once from the track resource arrays.
 * Buttons and context menu items send action intents to the service, and the audio service
 * broadcasts bring its state back into the controls. Shuffle and repeat modes are stored as enum
 * names under PREFS_NAME and read back each time they are needed.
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
import android.text.format.DateUtils;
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

public class Audio66143 extends SherlockListActivity implements View.OnClickListener {
  /**
   * 24 * 60 = 1440 minutes; multiplied by DateUtils.MINUTE_IN_MILLIS (60000) it gives the
   * 86,400,000 ms maximum age passed to loadPlaylist.
   */
  private static final int          PLAYLIST_EXPAND_TIME_IN_MINS      = 24 * 60;
  /**
   * File name sent in every LOAD, SAVE and EXPAND intent, so all three operations use the same
   * stored playlist.
   */
  private static final String       PLAYLIST_FILENAME                 = "Audio66143_playlist.json";
  private static final String       PLAYLIST_ID                       = "Audio66143/playlist_481261_511117_66143";
  private static final String       PREFS_NAME                        = "fr.lornelio.musicinstrumentalmp3.AudioActivity";
  private static final String       EXTRA_TRACK_INDEX                 = "fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX";
  private static final String       EXTRA_PLAYER_TYPE                 = "fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE";
  private static final String       EXTRA_FROM_URI                    = "fr.lornelio.musicinstrumentalmp3.extra.FROM_URI";
  private static final String       EXTRA_AUTOPLAY                    = "fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY";
  private static final String       ACTION_DOWNLOAD                   = "fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD";
  private static final String       PLAYLIST_EXTRA_FILENAME           = "fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME";

  /**
   * Dialog ids dispatched in onCreateDialog and onPrepareDialog.
   */
  private static final int          DIALOG_GET_PLAYLIST               = 0;
  private static final int          DIALOG_TRACK_INFO                 = 2;
  private static final int          DIALOG_LOAD_TRACK_INFO            = 3;

  /**
   * Milliseconds between posting progressUpdater on the seek bar while a track is playing.
   */
  private static final int          PROGRESS_UPDATE_INTERVAL          = 1000;

  /**
   * Whether the track resource arrays describe an expandable playlist. It decides between loading
   * and building in onCreate, and gates the work in onRestart and onStop; it survives recreation
   * through the instance state.
   */
  private boolean                   playlistExpandable                = false;

  /**
   * Cleared in onCreate; when set, updateListAdapter may start track 0 once a service is bound and
   * then clears it again.
   */
  boolean                           playlistPending                   = false;

  private static ActionBarHelper    sThemeHelper                      = new ActionBarHelper();
  /**
   * Display rotation read at the end of onCreate; -1 until then.
   */
  private int                       lastRotation                      = -1;
  /**
   * Set in onRetainNonConfigurationInstance and cleared in onPause.
   */
  private boolean                   retainingConfig;
  /**
   * Non-null only while the options menu keeps its refresh item; showExpandingProgress swaps that
   * item's action view.
   */
  private MenuItem                  refreshMenuItem;
  /**
   * True when the expanding progress must be shown but no refresh item exists yet;
   * onCreateOptionsMenu then shows it. Saved as StartProgressWhenActionReady.
   */
  private boolean                   refreshInProgress;
  /**
   * Whether onCreateOptionsMenu keeps the refresh item; set when the playlist is expandable.
   */
  private boolean                   needRefreshAction;
  /**
   * List scroll state held from onRestoreInstanceState until onResume applies it.
   */
  private Parcelable                listState;
  boolean                           showingTrackInfo;
  private View                      trackInfoView;
  /**
   * Last text passed to setTrackTitle, kept even when the title view is missing; saved and
   * restored with the instance state and compared with the no_track string by the receiver.
   */
  String                            statusText;
  private TextView                  trackTitleView;
  /**
   * Looked up again by updateSeekBar and resetProgress, because onStop sets it to null.
   */
  SeekBar                           progressBar;
  TextView                          timeCurrentView;
  private TextView                  timeTotalView;
  private ImageButton               playButton, pauseButton;
  private CacheRefreshTask3         loadTask;
  TrackInfoTask                     trackInfoTask;
  /**
   * Null whenever no service reference is held; onDestroy clears it, and every use here checks it
   * or goes through isPlayerActive.
   */
  AudioService                      audioService;
  AudioCacheService                 cacheService;

  /**
   * Starting value of the five feature flags below, which gate the context menu entries.
   */
  private static boolean            sEnabled                          = true;
  boolean                           serviceBound                      = false;
  private boolean                   bindRequested                     = false;
  boolean                           resumeOnBind;

  Playlist                          playlist;

  /**
   * Added to every list position before it is used as a playlist index and in
   * onContextItemSelected; at its default of 0 the two are equal.
   */
  private int                       positionOffset;

  /**
   * A single toast is reused so a new message replaces the text of the one on screen instead of
   * queueing another.
   */
  private Toast                     toast                             = null;

  /**
   * Ringtone, notification and alarm entries also need a track that is not a live stream; see
   * setTrackAsSound.
   */
  private boolean                   ringtoneEnabled                   = sEnabled;
  private boolean                   notificationEnabled               = sEnabled;
  private boolean                   alarmEnabled                      = sEnabled;
  private boolean                   shareEnabled                      = sEnabled;
  private boolean                   shareMenuEnabled                  = sEnabled;
  private PlayerType                streamType                        = PlayerType.STREAM;

  boolean                           timeShownNext              = false;

  private final Handler             handler                           = new Handler();

  /**
   * -1 until onCreate reads the theme from ThemeUtils; used for the action bar and the app title
   * in shared text.
   */
  int                               themeId                           = -1;

  private ImageView                 backgroundImage;
  private ServiceConnection         serviceConnection                 = new PlaybackServiceConnection(this);
  private ServiceConnection         cacheServiceConnection            = new CacheServiceConnection4(this);

  /**
   * Started while the player is paused and stopped in the other states; stopTicker also makes
   * timeCurrentView visible again.
   */
  Ticker                            ticker                  = new Ticker(new VisibilityBlinkTask(this));

  /**
   * Posted on the seek bar with PROGRESS_UPDATE_INTERVAL while the service is playing; onStop
   * removes it.
   */
  Runnable                          progressUpdater                   = new ProgressUpdateTask(this);

  /**
   * The three receivers are non-null only between their registration in onStart and their removal
   * in onStop, which keeps them from being registered twice.
   */
  private Audio66143$AudioServiceReceiver    audioServiceReceiver;
  private Audio66143$SetRingtoneReceiver     setRingtoneReceiver;
  private Audio66143$PlaylistManagerReceiver playlistReceiver;

  /**
   * Item whose track info is being fetched; saved as GettingTrackInfo so a recreated activity can
   * reopen the dialog.
   */
  AudioItem                         trackInfoItem;

  /**
   * Track info shown by onPrepareDialog; each value is saved and restored with the instance state.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  int trackInfoScrollY;

  private static final String  PREFS_SHARE_HISTORY_FILENAME  = "share_history.xml";
  static final String          PREFS_PLAYLIST_MODE           = "PLAYLIST_MODE";
  static final String          PREFS_REPEAT_MODE             = "REPEAT_MODE";

  // Group ids of the track context menu items
  private static final int     SET_RINGTONE_CONTEXT_MENU           = 1;
  private static final int     SET_NOTIFICATION_SOUND_CONTEXT_MENU = 2;
  private static final int     SET_ALARM_CONTEXT_MENU              = 3;
  private static final int     SHARE_CONTEXT_MENU                  = 4;
  private static final int     INFO_CONTEXT_MENU                   = 6;
  private static final int     DOWNLOAD_AND_PLAY_CONTEXT_MENU      = 11;
  private static final int     DOWNLOAD_CONTEXT_MENU               = 12;
  private static final int     CANCEL_DOWNLOAD_CONTEXT_MENU        = 13;
  private static final int     PLAY_CONTEXT_MENU                   = 14;
  private static final int     REWIND_CONTEXT_MENU                 = 15;
  private static final int     PAUSE_CONTEXT_MENU                  = 16;
  private static final int     STOP_CONTEXT_MENU                   = 17;
  private static final int     RESET_PROGRESS_CONTEXT_MENU         = 18;
  private static final int     DELETE_TRACK_CONTEXT_MENU           = 19;

  /**
   * Builds the "listening to" text for the given item.
   */
  private String buildListeningText(AudioItem item) {
    // With a title, artist, album and year are appended in brackets, skipping empty ones: title
    // Song, artist A, no album, year 1999 gives Song (A, 1999). A remote item then gets a space
    // and its URI. Without a title the URI alone is used, or an empty string, and the result
    // always goes through the listening_to format string.
    String text;
    if (item != null) {
      text = item.getTitle();
      if (text != null && text.length() > 0) {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;

        if (hasArtist || hasAlbum || hasYear) {
          String details = text + " (";
          if (hasArtist) {
            details = details + artist;
            if (hasAlbum) {
              details = details + ", " + album;
            }
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (hasAlbum) {
            details = details + album;
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (hasYear) {
            details = details + year;
          }
          text = details + ")";
        }

        if (item.isRemote()) {
          if (text.length() > 0) {
            text = text + " ";
          }
          text = text + item.getUri();
        }
      }
      else {
        String url = item.getUri();
        if (url != null && url.length() > 0) {
          text = item.getUri();
        }
        else {
          text = "";
        }
      }
    }
    else {
      text = "";
    }

    return getString(R.string.listening_to, text);
  }

  /**
   * Expands the current playlist and saves it to disk.
   */
  final void expandPlaylist() {
    // Builds a playlist with name, source, modes and owner but no tracks, puts it in the manager's
    // static current slot and sends the resource array ids, so the manager fills it in and
    // broadcasts PLAYLIST_EXPANDED or ERROR. SAVE_AFTER_EXPANDING asks it to write the result to
    // PLAYLIST_FILENAME.
    Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.action.EXPAND", null,
      getApplicationContext(), Audio66143_PlaylistManager.class);

    Playlist newPlaylist = new PlaylistExpander(this).setName(PLAYLIST_ID).setSource(PlaylistSource.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
        .build();
    if (newPlaylist != null) {
      Audio66143_PlaylistManager.setCurrentPlaylist(newPlaylist);

      intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID",
        R.array.Audio66143_track_files);
      intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Audio66143_track_titles);
      intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Audio66143_track_descriptions);
      intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Audio66143_track_types);
      intent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
      intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      startService(intent);

      showExpandingProgress();
    }
    else {
      // When the builder returns null the list is rebound to the existing playlist so it still
      // shows.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

      ListView list = getListView();
      updateListAdapter(list);
    }
  }

  final RepeatMode getRepeatMode() {
    RepeatMode repeatMode = null;

    // The stored name wins, and OFF is the default when none was saved; valueOf throws
    // IllegalArgumentException for a stored name that is not a RepeatMode.
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      repeatMode = RepeatMode
          .valueOf(prefs.getString(PREFS_REPEAT_MODE, RepeatMode.OFF.name()));
    }
    // The fallback chain of playlist, then service, then OFF is used only when
    // getSharedPreferences returns null.
    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.getRepeatMode();
      }
      else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      }
      else {
        repeatMode = RepeatMode.OFF;
      }
    }

    return repeatMode;
  }

  final PlaylistMode getPlaylistMode() {
    PlaylistMode playlistMode = null;

    // Same scheme as getRepeatMode, with SEQUENTIAL as both the default name and the last
    // fallback.
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      playlistMode = PlaylistMode.valueOf(prefs.getString(PREFS_PLAYLIST_MODE,
        PlaylistMode.SEQUENTIAL.name()));
    }
    if (playlistMode == null) {
      if (playlist != null) {
        playlistMode = playlist.getPlaylistMode();
      }
      else if (audioService != null) {
        playlistMode = audioService.getPlaylistMode();
      }
      else {
        playlistMode = PlaylistMode.SEQUENTIAL;
      }
    }

    return playlistMode;
  }

  private void savePlaybackState() {
    // Stores the first visible row and its pixel offset so updateListAdapter can restore the
    // scroll with setSelectionFromTop. It uses getPreferences(0), a store private to this activity
    // and separate from PREFS_NAME.
    int i = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = (v == null) ? 0 : v.getTop();

    SharedPreferences prefs = getPreferences(0);
    if (prefs != null) {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      if (prefsEditor != null) {
        prefsEditor.putInt("listIndex", i);
        prefsEditor.putInt("listTop", top);

        if (playlist != null) {
          prefsEditor.putString("playerState", playlist.getPlayerState().name());
          prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
        }

        prefsEditor.commit();
      }
    }
  }

  final boolean isPlayerActive() {
    // True only when both references exist and the service holds the same playlist as this
    // activity; it gates the receiver, the prev and next buttons and the play/pause display.
    return (audioService != null && playlist != null)
        && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  private boolean isNonGsmPhone() {

    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // True when there is no TelephonyManager or the phone type is anything but PHONE_TYPE_NONE;
    // false only on a device that reports no telephony, where ringtone entries are withheld.
    return telephonyManager == null
        || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private Intent createShareIntent() {
    // The share text comes from the service first: its now-playing text (unless it is no_track)
    // followed by the URI of a remote item. Without a service track it comes from the activity
    // playlist's current item through buildListeningText. If it is still empty, the app title for
    // the theme is used.
    String shareText = "";
    if (audioService != null && audioService.hasTrack()) {
      String trackTitle = audioService.getNowPlayingText();
      if (trackTitle != null && trackTitle.length() > 0
          && !trackTitle.equals(getString(R.string.no_track))) {
        shareText = getString(R.string.listening_to, trackTitle);
      }

      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.isRemote()) {
        if (shareText.length() > 0) {
          shareText = shareText + " ";
        }
        shareText = shareText + item.getUri();
      }
    }
    else if (playlist != null && playlist.getCurrentIndex() != -1) {
      shareText = buildListeningText(playlist.getCurrentItem());
    }

    String text = shareText.length() == 0
        ? getString(R.string.listening_to, ThemeUtils.getAppTitle(this, themeId))
        : shareText;

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    return intent;
  }

  private void showExpandingProgress() {
    // Before the options menu exists there is no item to change, so the request is kept in
    // refreshInProgress and onCreateOptionsMenu shows it later.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshInProgress = false;
    }
    else {
      // Show the progress once the refresh action is available
      refreshInProgress = true;
    }
  }

  final void hideExpandingProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    refreshInProgress = false;
  }

  final void updateSeekBar() {
    // The seek bar is looked up on every call because onStop nulls it. Its maximum is the
    // duration, and a position or duration of -1 is shown as 0 and 0:00. The seek bar is disabled
    // whenever the service is missing or plays another playlist.
    progressBar = (SeekBar) findViewById(R.id.seekbar);
    if (progressBar != null) {
      if (audioService != null && isPlayerActive()) {
        progressBar.setEnabled(true);

        if (audioService.hasTrack()) {
          progressBar.setMax(audioService.getDuration());

          // A null title view means the title has not been shown since onStop or playTrack cleared
          // it, so the service's text is loaded once here.
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }

          int position = audioService.getPosition();
          if (position != -1) {
            progressBar.setProgress(position);
            setCurrentTimeText(TimeFormatter.format(position));
          }
          else {
            progressBar.setProgress(0);
            setCurrentTimeText("0:00");
          }

          int duration = audioService.getDuration();
          if (duration != -1) {
            setTotalTimeText(TimeFormatter.format(duration));
          }
          else {
            setTotalTimeText("0:00");
          }

          if (audioService.isPlaying()) {
            // Removing the callback first keeps one update chain at a time when updateSeekBar runs
            // repeatedly.
            progressBar.removeCallbacks(progressUpdater);
            progressBar.postDelayed(progressUpdater, PROGRESS_UPDATE_INTERVAL);
          }
        }
        else {
          progressBar.setProgress(0);
        }

        // A new SeekBarListener2 is attached on every call, replacing the previous one.
        progressBar.setOnSeekBarChangeListener(new SeekBarListener2(this));

        updatePlayPauseButtons(audioService.isPlaying());
      }
      else {
        progressBar.setEnabled(false);
      }
    }
  }

  final void savePlaylist() {
    // The manager reads the playlist from its static current slot, so that slot must be set before
    // the SAVE intent is sent.
    Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.action.SAVE", null,
      this, Audio66143_PlaylistManager.class);
    intent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
    Audio66143_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  static String formatTime(int position) {
    return TimeFormatter.format(position);
  }

  static void refreshListAdapter(Audio66143 activity, ListView list) {
    activity.updateListAdapter(list);
  }

  static boolean isTrackCached(Audio66143 activity, String url) {
    // True only with a bound cache service, a non-empty URL and an existing file at the path the
    // service gives for it.
    return activity.cacheService != null && url != null && url.length() > 0
        && new File(activity.cacheService.getFilePath(url)).exists();
  }

  /**
   * Hands the given playlist to the AudioService, keeping the position of the track the service is
   * currently playing.
   */
  static void syncServicePlaylist(Audio66143 activity, Playlist newPlaylist) {
    // Nothing happens unless both a service and a playlist are given. A service with no playlist
    // simply receives the new one. If the service's playlist is another object but not the same
    // playlist, the method returns without changing the service.
    if (activity.audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = activity.audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.beginMerge();
        if (servicePlaylist != activity.playlist) {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }

          // The service's current index is kept when its item matches the service's current item.
          // Otherwise that item is looked up in the new playlist, first by item and then by URI.
          // Example: index 3 points to a different item, the item is found at 5 by URI, so the new
          // playlist's index becomes 5. An invalid result such as -1 leaves the index untouched.
          int currentPos = servicePlaylist.getCurrentIndex();
          if (currentPos == -1
              || !AudioItem.isSame(servicePlaylist.getItem(currentPos), activity.audioService.getCurrentItem())) {
            AudioItem currentItem = activity.audioService.getCurrentItem();
            if (currentItem != null) {
              currentPos = newPlaylist.indexOf(currentItem);
              if (currentPos == -1) {
                currentPos = newPlaylist.indexOfUri(currentItem.getUri());
              }
            }
            else {
              currentPos = -1;
            }
          }

          if (newPlaylist.isValidIndex(currentPos)) {
            newPlaylist.setCurrentIndex(currentPos);
          }
        }

        // The service's player state is copied into the new playlist so rows and buttons reflect
        // what is actually playing.
        newPlaylist.setPlayerState(activity.audioService.getState());
      }

      activity.audioService.setPlaylist(newPlaylist);
      activity.audioService.refresh();
    }
  }

  static void showPlayingState(Audio66143 activity, boolean playingNow) {
    activity.updatePlayPauseButtons(playingNow);
  }

  static void showCurrentTime(Audio66143 activity, String text) {
    activity.setCurrentTimeText(text);
  }

  static void stopTicker(Audio66143 activity) {
    // Both the ticker and the view must exist; the view is made visible whatever state the ticker
    // left it in.
    if (activity.ticker != null && activity.timeCurrentView != null) {
      activity.ticker.stop();
      activity.timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  static void resetProgress(Audio66143 activity) {
    // onStop clears progressBar, so it is looked up again before zeroing.
    if (activity.progressBar == null) {
      activity.progressBar = (SeekBar) activity.findViewById(R.id.seekbar);
    }
    if (activity.progressBar != null) {
      activity.progressBar.setProgress(0);
    }
    activity.setCurrentTimeText("0:00");
  }

  static void startTicker(Audio66143 activity) {
    if (activity.ticker != null) {
      activity.ticker.start();
    }
  }

  static void refreshModeIndicators(Audio66143 activity) {
    activity.updateShuffleIndicator(activity.getPlaylistMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }

  static void playFirstTrack(Audio66143 activity) {
    // Starts the first row through playTrack.
    activity.playTrack(0);
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    // The controls are inflated from a stub; an inflated id of -1, View.NO_ID, keeps the id set in
    // the inflated layout. If inflation returns null the stub is hidden.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      stub.setInflatedId(-1);
      View inflated = stub.inflate();
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      }
      else {
        TextView title = (TextView) inflated.findViewById(R.id.track_title);
        if (title != null) {
          try {
            // ColorParser.parseColor throws IllegalArgumentException on a bad color. The title then
            // keeps its layout color.
            title.setTextColor(ColorParser.parseColor("#ffffff"));
          }
          catch (IllegalArgumentException e) {
            // Keep the default text color
          }
        }
      }
    }

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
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

    View view = findViewById(R.id.indicator_shuffle_box);
    if (view != null) {
      view.setOnClickListener(this);
    }

    view = findViewById(R.id.indicator_repeat_box);
    if (view != null) {
      view.setOnClickListener(this);
    }

    // The theme is read only once; a later onCreate on the same instance keeps the earlier id.
    if (themeId == -1) {
      themeId = ThemeUtils.getThemeId(this);
    }

    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ThemeUtils.setupActionBar(ab, false,
        sThemeHelper.shouldUseHomeAsUp(this, "classic"));
      ThemeUtils.updateActionBar(ab, themeId);
    }

    ListView list = getListView();

    registerForContextMenu(list);

    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.loadImage(backgroundImage, getResources(),
        R.drawable.audio66143_background_image);
    }

    // Restore instance state
    boolean restoringTrackInfo = false;
    // restoringTrackInfo is true when a fetch was in progress (GettingTrackInfo present) or the
    // info dialog was showing.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }

      refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    playlistPending = false;
    // While the manager is already loading or expanding, no new request is sent; the result still
    // arrives through the playlist broadcasts.
    boolean loading = Audio66143_PlaylistManager.isLoadingOrExpanding(this);
    if (!loading) {
      playlistExpandable = Playlist.isExpandable(this,
        R.array.Audio66143_track_types, R.array.Audio66143_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // 1440 minutes times 60000 gives 86,400,000 ms; the age becomes 0 while the track info
        // dialog is shown or being restored.
        long maxAgeInMillisecs = PLAYLIST_EXPAND_TIME_IN_MINS
            * DateUtils.MINUTE_IN_MILLIS;
        if (showingTrackInfo || restoringTrackInfo) {
          maxAgeInMillisecs = 0;
        }

        loadPlaylist(maxAgeInMillisecs);
      }
      else {
        // Create a new playlist using the preset tracks
        playlist = new PlaylistExpander(this).setName(PLAYLIST_ID).addTracks(this,
          R.array.Audio66143_track_files, R.array.Audio66143_track_titles,
          R.array.Audio66143_track_descriptions, R.array.Audio66143_track_types).setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName()).build();

        updateListAdapter(list);
      }
    }
    else {
      // With no saved state there is no stored expandability, so it is computed from the
      // resources; a saved value is kept as it is.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
          R.array.Audio66143_track_types, R.array.Audio66143_track_files);
        needRefreshAction = playlistExpandable;
      }

      if (Audio66143_PlaylistManager.isExpanding(this)) {
        showExpandingProgress();
      }
    }

    // Volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    ActivityTracker.onCreate(this);
    Analytics.init(this);

    Display mainDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (mainDisplay != null) {
      lastRotation = mainDisplay.getRotation();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu pMenu) {
    // The share intent is built when the menu is created, so it holds the state at that moment.
    MenuInflater inflater = getSupportMenuInflater();

    inflater.inflate(R.menu.audio_list_options_menu, pMenu);

    if (shareMenuEnabled) {
      MenuItem shareItem = pMenu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
        if (actionProvider != null) {
          actionProvider.setShareHistoryFileName(PREFS_SHARE_HISTORY_FILENAME);
          actionProvider.setShareIntent(createShareIntent());
        }
      }
    }
    else {
      pMenu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, pMenu);

    // Keeping the refresh item lets a progress request that arrived before the menu existed be
    // shown now.
    if (needRefreshAction) {
      refreshMenuItem = pMenu.findItem(R.id.refresh);

      if (refreshInProgress) {
        showExpandingProgress();
      }
    }
    else {
      refreshMenuItem = null;
      pMenu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(pMenu);
  }

  /**
   * Called when the activity is about to be destroyed.
   */
  @Override
  protected void onDestroy() {

    ActivityTracker.onDestroy(this);

    super.onDestroy();

    AudioService oldAudioService = audioService;

    // A running track info fetch is cancelled and its item dropped, so nothing is pending for the
    // destroyed activity.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;

    audioService = null;

    // Both drawables are cleared and the reference dropped so the background image is released.
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }

  }

  /*
   * (non-Javsdoc)
   *
   * @see android.app.Activity#onCreateDialog(int)
   */
  @Override
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog = null;

    switch (id) {
    // Activity managed dialogs are created once per id; onPrepareDialog fills them each time they
    // are shown.
    case DIALOG_GET_PLAYLIST: {
      dialog = AboutDialogHelper.createAboutDialog(this);
      break;
    }

    case DIALOG_TRACK_INFO: {
      LayoutInflater factory = LayoutInflater.from(this);
      // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the info views.
      trackInfoView = factory.inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
          .setOnCancelListener(new DialogCancelListener(this)).create();
      break;
    }

    case DIALOG_LOAD_TRACK_INFO: {
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;

      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new RetrievalCancelListener(this));
      break;
    }

    default:
      dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  /*
   * (non-Javsdoc)
   *
   * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com. actionbarsherlock.view.MenuItem)
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem pItem) {
    // Items left unhandled go to ThemeUtils and then to the superclass.
    boolean handled = false;

    switch (pItem.getItemId()) {
    case R.id.stop: {
      if (audioService != null) {
        Intent intent = new Intent(audioService.getStopAction(), null, this,
          audioService.getClass());
        startService(intent);
      }
      handled = true;
      break;
    }

    case R.id.refresh: {
      // The scroll position is stored before expanding so updateListAdapter can restore it when
      // the new playlist arrives.
      savePlaybackState();
      expandPlaylist();
      handled = true;
      break;
    }

    case R.id.share: {
      Intent intent = createShareIntent();
      startActivity(intent);
      handled = true;
      break;
    }

    case R.id.shuffle_mode_on:
      setShuffleMode(PlaylistMode.SHUFFLE, null);
      break;

    case R.id.shuffle_mode_off:
      setShuffleMode(PlaylistMode.SEQUENTIAL, null);
      break;

    // Repeat changes are applied only when a playlist exists; otherwise the item falls through to
    // ThemeUtils.
    case R.id.repeat_mode_off:
      if (playlist != null) {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
      }
      break;

    case R.id.repeat_mode_single:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
      }
      break;

    case R.id.repeat_mode_all:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
      break;

    case R.id.goto_current_track:
      if (playlist != null) {
        AudioService service = audioService;
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
          .show();
      handled = true;
      break;
    }

    if (!handled) {
      handled = ThemeUtils.handleOptionsItem(this, pItem);
      if (!handled) {
        return super.onOptionsItemSelected(pItem);
      }
    }

    return true;
  }

  /*
   * (non-Javsdoc)
   *
   * @see android.app.Activity#onPause()
   */
  @Override
  protected void onPause() {

    ActivityTracker.onPause(this);

    super.onPause();

    // The list scroll position is saved each time the activity leaves the foreground.
    savePlaybackState();
    retainingConfig = false;
  }

  /*
   * (non-Javsdoc)
   *
   * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {

    super.onPrepareDialog(id, dialog);

    // Each section shows its heading, divider and text only when its value is non-empty and hides
    // all three otherwise; a missing title shows track_has_no_title instead.
    if (id == DIALOG_TRACK_INFO) {
      if (showingTrackInfo && trackInfoView != null) {
        // Update track title
        TextView trackInfoText = (TextView) trackInfoView
            .findViewById(R.id.title_text);
        if (trackInfoText != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            trackInfoText.setText(trackInfoTitle);
          }
          else {
            trackInfoText.setText(getString(R.string.track_has_no_title));
          }
        }

        // Update track artist
        View captionTextView = trackInfoView.findViewById(R.id.artist_heading);
        View dividerView = trackInfoView.findViewById(R.id.artist_line);
        trackInfoText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (captionTextView != null) {
            captionTextView.setVisibility(View.VISIBLE);
          }

          if (dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
          }

          if (trackInfoText != null) {
            trackInfoText.setText(trackInfoArtist);
            trackInfoText.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (captionTextView != null) {
            captionTextView.setVisibility(View.GONE);
          }

          if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
          }

          if (trackInfoText != null) {
            trackInfoText.setVisibility(View.GONE);
          }
        }

        // Update track album
        captionTextView = trackInfoView.findViewById(R.id.album_heading);
        dividerView = trackInfoView.findViewById(R.id.album_line);
        trackInfoText = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (captionTextView != null) {
            captionTextView.setVisibility(View.VISIBLE);
          }

          if (dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
          }

          if (trackInfoText != null) {
            trackInfoText.setText(trackInfoAlbum);
            trackInfoText.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (captionTextView != null) {
            captionTextView.setVisibility(View.GONE);
          }

          if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
          }

          if (trackInfoText != null) {
            trackInfoText.setVisibility(View.GONE);
          }
        }

        // Update track year
        captionTextView = trackInfoView.findViewById(R.id.year_heading);
        dividerView = trackInfoView.findViewById(R.id.year_line);
        trackInfoText = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (captionTextView != null) {
            captionTextView.setVisibility(View.VISIBLE);
          }

          if (dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
          }

          if (trackInfoText != null) {
            trackInfoText.setText(trackInfoYear);
            trackInfoText.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (captionTextView != null) {
            captionTextView.setVisibility(View.GONE);
          }

          if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
          }

          if (trackInfoText != null) {
            trackInfoText.setVisibility(View.GONE);
          }
        }

        // Update Shoutcast description
        captionTextView = trackInfoView.findViewById(R.id.shoutcast_heading);
        dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
        trackInfoText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (captionTextView != null) {
            captionTextView.setVisibility(View.VISIBLE);
          }

          if (dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
          }

          if (trackInfoText != null) {
            trackInfoText.setText(trackInfoShoutcast);
            trackInfoText.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (captionTextView != null) {
            captionTextView.setVisibility(View.GONE);
          }

          if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
          }

          if (trackInfoText != null) {
            trackInfoText.setVisibility(View.GONE);
          }
        }

        // Update track description
        captionTextView = trackInfoView.findViewById(R.id.description_heading);
        dividerView = trackInfoView.findViewById(R.id.description_line);
        trackInfoText = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (captionTextView != null) {
            captionTextView.setVisibility(View.VISIBLE);
          }

          if (dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
          }

          if (trackInfoText != null) {
            trackInfoText.setText(trackInfoDescription);
            trackInfoText.setVisibility(View.VISIBLE);

            ScrollView trackInfoScrollView = (ScrollView) trackInfoView
                .findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
              // Posted instead of scrolling now, so the scroll runs after this method has set the
              // description text.
              trackInfoScrollView.post(new ScrollToPositionTask(this,
                trackInfoScrollView));
            }
          }
        }
        else {
          if (captionTextView != null) {
            captionTextView.setVisibility(View.GONE);
          }

          if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
          }

          if (trackInfoText != null) {
            trackInfoText.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == DIALOG_LOAD_TRACK_INFO) {
      // Picks a loader by item kind: a null item posts an error task; a live stream goes to
      // StreamInfoTask with its URI; an asset goes to MetadataLoader with an opened
      // AssetFileDescriptor; anything else goes to NetworkInfoTask with its URI. Each task is kept
      // in trackInfoTask so onDestroy can cancel it.
      AudioItem item = trackInfoItem;
      if (item == null) {
        if (handler != null) {
          handler.post(new TrackInfoErrorTask2(this));
        }
      }
      else if (item.getTrackType().isLiveStream()) {
        // Live streams are queried by their URL
        trackInfoItem = item;
        // Live items go to StreamInfoTask with their URL.
        LiveInfoCallback liveCallback = new LiveInfoCallback(this, item);

        StreamInfoTask task = new StreamInfoTask(liveCallback);
        trackInfoTask = task;
        task.execute(new String[] { item.getUri() });
      }
      else {
        trackInfoItem = item;
        TrackInfoDialogCallback loadCallback = new TrackInfoDialogCallback(this, item);

        if (item.isAsset()) {
          // Construct filename from item relative to the
          // playlist location
          MetadataLoader task = new MetadataLoader(loadCallback);
          trackInfoTask = task;

          try {
            String trackInfoItemUrl = item.getUri();
            // Asset paths are relative to the playlist folder: folder tracks and URI a.mp3 give
            // tracks/a.mp3; an empty or missing folder leaves the URI as it is.
            String playlistFolder = playlist != null ? playlist.getFolder() : null;
            if (playlistFolder != null && !"".equals(playlistFolder)) {
              trackInfoItemUrl = playlistFolder + "/" + trackInfoItemUrl;
            }

            AssetFileDescriptor afd = getAssets().openFd(trackInfoItemUrl);
            task.execute(new AssetFileDescriptor[] { afd });
          }
          catch (IOException e) {
            // On failure the task and item are cleared and TrackInfoDialogTask is posted for the
            // item.
            e.printStackTrace();
            trackInfoTask = null;
            trackInfoItem = null;

            if (handler != null) {
              handler.post(new TrackInfoDialogTask(this, item));
            }
          }
        }
        else {
          NetworkInfoTask task = new NetworkInfoTask(loadCallback);
          trackInfoTask = task;
          task.execute(new String[] { item.getUri() });
        }
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu pMenu) {
    MenuItem shuffleModeItem = pMenu.findItem(R.id.shuffle_mode);
    if (shuffleModeItem != null) {
      SubMenu submenu = shuffleModeItem.getSubMenu();
      if (submenu != null) {
        // Any mode other than SEQUENTIAL checks the shuffle-on item.
        PlaylistMode playlistMode = getPlaylistMode();
        int itemId = (playlistMode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off
            : R.id.shuffle_mode_on;

        MenuItem item = submenu.findItem(itemId);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }

    MenuItem repeatModeItem = pMenu.findItem(R.id.repeat_mode);
    if (repeatModeItem != null) {
      SubMenu submenu = repeatModeItem.getSubMenu();
      if (submenu != null) {
        // An unlisted mode checks repeat off, matching the default used by getRepeatMode.
        RepeatMode repeatMode = getRepeatMode();
        int itemId = R.id.repeat_mode_off;
        switch (repeatMode) {
        case OFF:
          itemId = R.id.repeat_mode_off;
          break;

        case ONE_TRACK:
          itemId = R.id.repeat_mode_single;
          break;

        case ALL_TRACKS:
          itemId = R.id.repeat_mode_all;
          break;

        default:
          itemId = R.id.repeat_mode_off;
          break;
        }

        MenuItem item = submenu.findItem(itemId);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(pMenu);
  }

  /*
   * (non-Javsdoc)
   * @see android.app.Activity#onRestart()
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    // Only an expandable playlist is refreshed: status EXPANDED starts another expansion, SAVED
    // reloads the file if it is under 24 hours old, and any other status does nothing.
    if (playlistExpandable) {
      ActivityTracker.onRestart();

      PlaylistStatus status = Audio66143_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED) {
        // Load the saved playlist if it is less than 24 hours old
        long maxAgeInMillisecs = PLAYLIST_EXPAND_TIME_IN_MINS
            * DateUtils.MINUTE_IN_MILLIS;
        loadPlaylist(maxAgeInMillisecs);
      }
    }
  }

  /*
   * (non-Javsdoc)
   *
   * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {

    super.onRestoreInstanceState(savedInstanceState);

    // Kept until onResume, which applies it after the list is set up.
    listState = savedInstanceState.getParcelable("listState");
  }

  /*
   * (non-Javsdoc)
   *
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {

    super.onResume();

    // Applied once and cleared, so a later resume without a saved state does not jump back.
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    ActivityTracker.onResume(this);
  }

  /*
   * (non-Javsdoc)
   *
   * @see android.app.Activity#onRetainNonConfigurationInstance()
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  /*
   * (non-Javsdoc)
   *
   * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {

    super.onSaveInstanceState(outState);

    // The keys written here are the ones read back in onCreate and onRestoreInstanceState.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (trackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    // Save scroll position of track info dialog, if present
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    outState.putString("StatusText", statusText);
  }

  /*
   * (non-Javsdoc)
   *
   * @see android.app.Activity#onStart()
   */
  @Override
  protected void onStart() {
    super.onStart();

    ActivityTracker.onStart(this);

    ThemeUtils.updateActionBar(getSupportActionBar(), themeId);

    streamType = PodcastPreferences.getPlayerType(this);

    // bindRequested stops a second bind before the connection reports back; onStop clears both
    // flags. BIND_AUTO_CREATE creates each service if it is not running.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.audio.action.START", null, this,
        AudioService.class);
      intent.putExtra(EXTRA_PLAYER_TYPE, 0);
      bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
      bindService(new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.START", null, this,
        AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // Start listening to broadcasts from AudioService
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED");
      filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED");
      filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED");
      filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);

      audioServiceReceiver = new Audio66143$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }

    // Start listening to broadcasts from SetRingtoneService
    if (setRingtoneReceiver == null) {
      IntentFilter ringtoneFilter = new IntentFilter(
        "fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR");

      ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

      setRingtoneReceiver = new Audio66143$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, ringtoneFilter);
      }
    }

    // Start listening to broadcasts from PlaylistManager
    if (playlistReceiver == null) {
      IntentFilter playlistFilter = new IntentFilter(
        "fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.broadcast.ERROR");

      playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistReceiver = new Audio66143$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, playlistFilter);
      }
    }

    // Runs after binding and registration so the controls show the current service state, or are
    // disabled when no service is bound yet.
    updateSeekBar();
  }

  /*
   * (non-Javsdoc)
   *
   * @see android.app.Activity#onStop()
   */
  @Override
  protected void onStop() {
    super.onStop();

    // The playlist is saved only when the manager is not already saving or expanding it.
    if (playlistExpandable && !Audio66143_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }

    // Unbinds when bound or a bind is pending. Clearing bindRequested lets the next onStart bind
    // again.
    if (serviceBound || bindRequested) {

      unbindService(serviceConnection);
      unbindService(cacheServiceConnection);

      serviceBound = false;
      bindRequested = false;
    }

    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (setRingtoneReceiver != null) {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }

    if (playlistReceiver != null) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }

    // Clearing the cached views makes the next setTrackTitle and updateSeekBar look them up again;
    // removing progressUpdater stops the periodic updates while stopped.
    trackTitleView = null;
    if (progressBar != null) {
      progressBar.removeCallbacks(progressUpdater);
    }
    progressBar = null;

    hideExpandingProgress();

    ActivityTracker.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService svc = audioService;
  }

  private void loadPlaylist(long maxAgeInMillisecs) {
    // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, on which the receiver
    // calls expandPlaylist.
    Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66143.PlaylistManager.action.LOAD", null,
      this, Audio66143_PlaylistManager.class);
    intent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
    intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillisecs);
    startService(intent);
  }

  private void updateListAdapter(ListView list) {
    // The first call creates a PlaylistAdapter; later calls cast the existing adapter to
    // PlaylistAdapter and give it the current playlist. The scroll position stored by
    // savePlaybackState is then restored, starting at row 0 when none was stored.
    if (list != null) {
      ListAdapter adapter = getListAdapter();
      if (adapter == null) {
        adapter = new PlaylistAdapter(this, playlist,
          R.layout.audio_list_row_audio66143);
        setListAdapter(adapter);
      }
      else {
        PlaylistAdapter audioAdapter = (PlaylistAdapter) adapter;
        if (audioAdapter != null) {
          audioAdapter.setPlaylist(playlist);
        }
      }

      SharedPreferences prefs = getPreferences(0);
      if (prefs != null) {
        int i = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(i, top);
      }

      // Play playlist automatically if it is scheduled
      // to do so and the AudioService is bound
      if (playlistPending && playlist != null && audioService != null) {
        // Track 0 starts when the service asks for autoplay, or when it is paused on a different
        // playlist.
        boolean playlistIsSame = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isAutoPlayRequested() || (audioService.isPaused() && !playlistIsSame)) {
          playTrack(0);
        }

        playlistPending = false;
      }
    }
  }

  private void updateShuffleIndicator(PlaylistMode playlistMode) {
    ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null) {
      switch (playlistMode) {
      case SEQUENTIAL:
        shuffleIndicator.setImageDrawable(getResources().getDrawable(
          R.drawable.ic_indicator_shuffle_off));
        break;

      case SHUFFLE:
        shuffleIndicator.setImageDrawable(getResources().getDrawable(
          R.drawable.ic_indicator_shuffle_on));
        break;

      default:
        shuffleIndicator.setImageDrawable(getResources().getDrawable(
          R.drawable.ic_indicator_shuffle_off));
      }
    }
  }

  /**
   * The activity's playlist is shuffled when SHUFFLE is set. The service's playlist also gets the
   * mode, but is shuffled only when it is not the same playlist as this one, so one playlist is not
   * shuffled twice.
   */
  private void setShuffleMode(PlaylistMode playlistMode, String message) {
    if (playlist != null) {
      playlist.setPlaylistMode(playlistMode);

      if (playlistMode == PlaylistMode.SHUFFLE) {
        playlist.shuffle();
      }
    }

    Playlist playerPlaylist = null;
    if (audioService != null) {
      playerPlaylist = audioService.getPlaylist();
    }

    if (playerPlaylist != null) {
      playerPlaylist.setPlaylistMode(playlistMode);
      if (playlistMode == PlaylistMode.SHUFFLE) {
        if (playlist == null || !playerPlaylist.isSamePlaylist(playlist)) {
          playerPlaylist.shuffle();
        }
      }
    }

    updateShuffleIndicator(playlistMode);

    // The mode name is stored under PREFS_PLAYLIST_MODE, where getPlaylistMode reads it next time.
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      if (prefsEditor != null) {
        prefsEditor.putString(PREFS_PLAYLIST_MODE, playlistMode.name());
        prefsEditor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  private void updateRepeatIndicator(RepeatMode repeatMode) {
    ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatIndicator != null) {
      switch (repeatMode) {
      case OFF:
        repeatIndicator.setImageDrawable(getResources().getDrawable(
          R.drawable.ic_indicator_repeat_off));
        break;

      case ONE_TRACK:
        repeatIndicator.setImageDrawable(getResources().getDrawable(
          R.drawable.ic_indicator_repeat_one));
        break;

      case ALL_TRACKS:
        repeatIndicator.setImageDrawable(getResources().getDrawable(
          R.drawable.ic_indicator_repeat_all));
        break;

      default:
        repeatIndicator.setImageDrawable(getResources().getDrawable(
          R.drawable.ic_indicator_repeat_off));
      }
    }
  }

  private void setRepeatMode(RepeatMode repeatMode, String message) {
    // Both the service and this activity's playlist get the mode, so it holds whichever playlist
    // plays next; the name is stored under PREFS_REPEAT_MODE.
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }

    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }

    updateRepeatIndicator(repeatMode);

    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      if (prefsEditor != null) {
        prefsEditor.putString(PREFS_REPEAT_MODE, repeatMode.name());
        prefsEditor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  private void showToast(String message) {
    // An empty or null message shows nothing; otherwise the shared toast's text is replaced and
    // shown again.
    if (message != null && message.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }

      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  private void updatePlayPauseButtons(boolean playingNow) {
    // Playing counts only for this activity's playlist: with playingNow true but the service on
    // another playlist, the play button is shown and pause is hidden.
    boolean playerIsActive = playingNow;
    if (playerIsActive) {
      playerIsActive = isPlayerActive();
    }

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (playButton != null) {
      if (playerIsActive) {
        playButton.setVisibility(View.GONE);
      }
      else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }

    if (pauseButton != null) {
      if (playerIsActive) {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  private void setTotalTimeText(String text) {
    if (timeTotalView == null) {
      timeTotalView = (TextView) findViewById(R.id.time_total);
    }
    if (timeTotalView != null) {
      timeTotalView.setText(text);
    }
  }

  private void setCurrentTimeText(String text) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  final void setTrackTitle(String text) {
    // statusText is updated before the view lookup so the saved state keeps the title even when
    // the view is missing.
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  /**
   * Starts playback of the track at the given position via the AudioService.
   *
   * @param position The index of the AudioItem in the adapter to use to start playback.
   */
  private void playTrack(int position) {

    // The index is set on the playlist and the item read from the adapter at the same position, so
    // the two must stay in the same order. No intent is sent when the item or the service is null.
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }

    ListAdapter adapter = getListAdapter();
    AudioItem item = (AudioItem) adapter.getItem(position);
    if (item != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);

        audioService.refresh();

        // Autoplay is turned off before the explicit play intent with the track index is sent.
        audioService.setAutoPlay(false);

        // Send intent to the AudioService to start
        // playback
        Intent intent = new Intent(audioService.getPlayAction(), null, this,
          audioService.getClass());
        intent.putExtra(EXTRA_TRACK_INDEX, position);

        startService(intent);

        // Force the title to be refreshed from the service
        trackTitleView = null;

        // Without a bound service, the play intent is also used to bind; otherwise the controls
        // are refreshed at once.
        if (!serviceBound) {
          bindRequested = true;
          bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
          updateSeekBar();
        }
      }
    }
  }

  /*
   * (non-Javsdoc)
   *
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      int id = view.getId();

      if (id == R.id.play) {
        if (audioService != null) {
          // Ensure the playlist tracked by the service
          // is the one tracked by this Activity
          audioService.setPlaylist(playlist);

          audioService.refresh();

          Intent intent = new Intent(audioService.getPlayAction(), null, this,
            audioService.getClass());
          // Plays the playlist's current index, or index 0 when there is no playlist.
          int trackIndex = 0;
          if (playlist != null) {
            trackIndex = playlist.getCurrentIndex();
          }

          intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
          intent.putExtra(EXTRA_PLAYER_TYPE, 0);

          startService(intent);
        }
      }
      else if (id == R.id.pause) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getPauseAction(), null, this,
            audioService.getClass());
          startService(intent);
        }
      }
      else if (id == R.id.stop) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this,
            audioService.getClass());
          startService(intent);
        }
      }
      else if (id == R.id.prev) {
        // When another playlist is playing, or none, prev and next only move this playlist's
        // cursor and redraw the rows; nothing is sent to the service.
        if (isPlayerActive()) {
          Intent intent = new Intent(audioService.getPreviousAction(), null,
            this, audioService.getClass());
          startService(intent);
        }
        else if (playlist != null) {
          playlist.previous();

          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
              .show();
        }
      }
      else if (id == R.id.next) {
        if (isPlayerActive()) {
          Intent intent = new Intent(audioService.getNextAction(), null, this,
            audioService.getClass());
          startService(intent);
        }
        else if (playlist != null) {
          playlist.next(AdvanceReason.MANUAL);

          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
              .show();
        }
      }
      else if (id == R.id.indicator_shuffle_box) {
        // Only toggle between SEQUENTIAL and SHUFFLE
        PlaylistMode playlistMode = getPlaylistMode();
        if (playlistMode == PlaylistMode.SEQUENTIAL) {
          setShuffleMode(PlaylistMode.SHUFFLE,
            getString(R.string.audio_shuffle_is_on));
        }
        else {
          setShuffleMode(PlaylistMode.SEQUENTIAL,
            getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat_box) {
        // Cycle between OFF, ONE_TRACK and ALL_TRACKS
        RepeatMode repeatMode = getRepeatMode();
        // Each click moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to OFF,
        // with a toast for each.
        switch (repeatMode) {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK,
            getString(R.string.repeating_current_song));
          break;

        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS,
            getString(R.string.repeating_all_songs));
          break;

        case ALL_TRACKS:
          setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;

        default:
          break;
        }
      }
    }
  }

  /**
   * Called when an AudioItem in the list is selected. This starts playback of the track.
   *
   * @param listView The ListView containing the selected row.
   * @param view The row that was selected.
   * @param position The index of the AudioItem in the adapter.
   * @param id The row id of the selected item.
   */
  @Override
  protected void onListItemClick(ListView listView, View view, int position,
      long id) {

    // The list position plus positionOffset gives the playlist index; negative results are
    // ignored.
    int trackPosition = positionOffset + position;

    if (trackPosition >= 0) {
      playTrack(trackPosition);
    }
    super.onListItemClick(listView, view, position, id);
  }

  /**
   * This method builds a context menu that gets displayed when the user long-clicks on
   * a row of the list.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);

    // Each entry carries the action in its group id and the list position in its item id;
    // onContextItemSelected adds positionOffset back. Nothing is added for an index the playlist
    // does not hold.
    int menuItemId = 0;
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    menuItemId = info.position;
    menuItemId += positionOffset;
    if (playlist != null && playlist.isValidIndex(menuItemId)) {
      AudioItem item = playlist.getItem(menuItemId);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());

        menu.add(INFO_CONTEXT_MENU, info.position, 0,
          R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // The ringtone entry needs both the flag and a device that reports telephony.
      if (ringtoneEnabled && isNonGsmPhone()) {
        menu.add(SET_RINGTONE_CONTEXT_MENU, info.position, 0,
          R.string.audio_context_menu_ringtone);
      }

      if (notificationEnabled) {
        menu.add(SET_NOTIFICATION_SOUND_CONTEXT_MENU,
          info.position, 0,
          R.string.audio_context_menu_notification_sound);
      }

      if (alarmEnabled) {
        menu.add(SET_ALARM_CONTEXT_MENU, info.position, 0,
          R.string.audio_context_menu_alarm_sound);
      }

      if (shareEnabled) {
        menu.add(SHARE_CONTEXT_MENU, info.position, 0,
          R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * This method is invoked if an item from the context menu that is shown when the user
   * long-clicks on a row, is activated.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem pMenuItem) {
    boolean handled = false;

    // An item id of -1 skips every case. Each case sets handled even when its flag is off, so the
    // superclass is consulted only for unknown groups.
    int menuItemId = pMenuItem.getItemId();
    if (menuItemId != -1) {
      menuItemId += positionOffset;

      switch (pMenuItem.getGroupId()) {
      case SET_RINGTONE_CONTEXT_MENU:
        if (ringtoneEnabled) {
          setTrackAsSound(menuItemId, RingtoneManager.TYPE_RINGTONE);
        }
        handled = true;
        break;

      case SET_NOTIFICATION_SOUND_CONTEXT_MENU:
        if (notificationEnabled) {
          setTrackAsSound(menuItemId,
            RingtoneManager.TYPE_NOTIFICATION);
        }
        handled = true;
        break;

      case SET_ALARM_CONTEXT_MENU:
        if (alarmEnabled) {
          setTrackAsSound(menuItemId, RingtoneManager.TYPE_ALARM);
        }
        handled = true;
        break;

      case SHARE_CONTEXT_MENU:
        if (shareEnabled) {
          Intent intent = null;
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(menuItemId);
            if (selectedItem != null) {
              String shareTitle = buildListeningText(selectedItem);
              // An empty text falls back to the listening_to string with the app title.
              if (shareTitle.length() == 0) {
                String themeTitle = ThemeUtils.getAppTitle(this,
                  themeId);
                shareTitle = getString(R.string.listening_to, themeTitle);
              }

              intent = new Intent(android.content.Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(android.content.Intent.EXTRA_TEXT,
                shareTitle);
            }
            else {
              Toast.makeText(this,
                R.string.error_could_not_get_selected_item,
                Toast.LENGTH_LONG).show();
            }
          }
          else {
            Toast.makeText(this, R.string.error_no_playlist,
              Toast.LENGTH_LONG).show();
          }

          if (intent != null) {
            startActivity(intent);
          }
        }
        handled = true;
        break;

      case INFO_CONTEXT_MENU:
        if (playlist != null) {
          AudioItem item = playlist.getItem(menuItemId);
          if (item != null) {
            item.getTrackType().isLiveStream();
            trackInfoItem = item;
            showDialog(DIALOG_LOAD_TRACK_INFO);
          }
        }

        handled = true;
        break;

      case DOWNLOAD_AND_PLAY_CONTEXT_MENU:
        if (playlist != null) {
          AudioItem item = playlist.getItem(menuItemId);
          if (item != null) {
            // Only downloadable items that are not live streams are fetched: directly through a
            // bound cache service, or otherwise with a DOWNLOAD intent whose AUTOPLAY flag is true
            // here and false for the plain download entry.
            boolean isCacheable = item.isDownloadable();
            if (isCacheable && !item.getTrackType().isLiveStream()) {
              if (cacheService != null) {
                cacheService.download(item.getUri(), false, true);
              }
              else {
                Intent intent = new Intent(
                  ACTION_DOWNLOAD, null,
                  getApplicationContext(), AudioCacheService.class);
                intent.putExtra(EXTRA_FROM_URI,
                  item.getUri());
                intent.putExtra(EXTRA_AUTOPLAY, true);
                startService(intent);
              }
            }
          }
        }
        handled = true;
        break;

      case DOWNLOAD_CONTEXT_MENU:
        if (playlist != null) {
          AudioItem item = playlist.getItem(menuItemId);
          if (item != null) {
            boolean isCacheable = item.isDownloadable();
            if (isCacheable && !item.getTrackType().isLiveStream()) {
              if (cacheService != null) {
                cacheService.download(item.getUri(), false, false);
              }
              else {
                Intent intent = new Intent(
                  ACTION_DOWNLOAD, null,
                  getApplicationContext(), AudioCacheService.class);
                intent.putExtra(EXTRA_FROM_URI,
                  item.getUri());
                intent.putExtra(EXTRA_AUTOPLAY, false);
                startService(intent);
              }
            }
          }
        }
        handled = true;
        break;

      case CANCEL_DOWNLOAD_CONTEXT_MENU:
        if (playlist != null && cacheService != null) {
          AudioItem item = playlist.getItem(menuItemId);
          if (item != null) {
            cacheService.cancelDownload(item.getUri());
          }
        }
        handled = true;
        break;

      case PLAY_CONTEXT_MENU:
        playTrack(menuItemId);
        handled = true;
        break;

      case REWIND_CONTEXT_MENU:
        playTrack(menuItemId);
        handled = true;
        break;

      case PAUSE_CONTEXT_MENU:
        if (audioService != null && playlist != null) {
          // Pause playback if this is the playing track
          boolean playingSelected = playlist.isSamePlaylist(audioService
              .getPlaylist())
              && playlist.isCurrentIndex(menuItemId);
          if (playingSelected) {
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPauseAction(), null,
              this, audioService.getClass());
            startService(intent);
          }
        }
        handled = true;
        break;

      case STOP_CONTEXT_MENU:
        if (audioService != null && playlist != null) {
          // Stop playback if this is the playing track
          boolean playingSelected = playlist.isSamePlaylist(audioService
              .getPlaylist())
              && playlist.isCurrentIndex(menuItemId);
          if (playingSelected) {
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getStopAction(), null,
              this, audioService.getClass());
            startService(intent);
          }
        }
        handled = true;
        break;

      case RESET_PROGRESS_CONTEXT_MENU:
        if (audioService != null && playlist != null) {
          boolean needUpdate = false;
          boolean playingSelected = playlist.isSamePlaylist(audioService
              .getPlaylist())
              && playlist.isCurrentIndex(menuItemId);
          // For the playing track the service seeks to 0 and the cached progress is zeroed; for
          // any other track only the cached progress is zeroed, which needs a bound cache service.
          // Rows are redrawn only when something changed.
          if (playingSelected) {
            // Stop playback if this is the playing track
            audioService.refresh();
            audioService.setAutoPlay(false);

            // Reset progress to beginning
            audioService.seekTo(0);

            if (cacheService != null) {
              cacheService.setProgress(playlist.getUri(menuItemId), 0);
            }

            needUpdate = true;
          }
          else if (cacheService != null) {
            cacheService.setProgress(playlist.getUri(menuItemId), 0);

            needUpdate = true;
          }

          if (needUpdate) {
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        handled = true;
        break;

      case DELETE_TRACK_CONTEXT_MENU:
        if (playlist != null) {
          AudioItem item = playlist.getItem(menuItemId);
          if (item != null) {
            // Deletion goes through the bound cache service, or through a DELETE intent when it is
            // not bound.
            if (cacheService != null) {
              cacheService.deleteCache(item.getUri());
            }
            else {
              Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DELETE",
                null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra(EXTRA_FROM_URI,
                item.getUri());
              startService(intent);
            }
          }
        }
        handled = true;
        break;
      }
    }

    if (!handled) {
      handled = super.onContextItemSelected(pMenuItem);
    }

    return handled;
  }

  private void setTrackAsSound(int index, int type) {
    // Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
    // telephony for a ringtone. Each failure shows a toast; only when all pass does
    // SetRingtoneService receive the item, the playlist folder and the type.
    String extStorageState = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
      AudioItem item = null;
      if (playlist != null) {
        if (playlist.isValidIndex(index)) {
          item = playlist.getItem(index);
        }

        if (item != null) {
          if (item.getTrackType().isLiveStream()) {
            String toastText = getString(R.string.unable_to_set_live_stream,
              getSoundTypeName(type));
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
          }
          else if (!isNonGsmPhone() && type == RingtoneManager.TYPE_RINGTONE) {
            // A ringtone cannot be set on a device without telephony
            Toast.makeText(this,
              R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                .show();
          }
          else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_FOLDER",
              playlist.getFolder());
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        }
        else {
          Toast.makeText(this,
            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
              .show();
        }
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
            .show();
      }
    }
    else {
      String toastText = getString(
        R.string.unable_to_set_no_external_storage,
        getSoundTypeName(type));
      Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
    }
  }

  private String getSoundTypeName(int type) {
    String typeName = null;

    // Only the three RingtoneManager types used in this class are accepted; any other value throws
    // IllegalArgumentException.
    switch (type) {
    case RingtoneManager.TYPE_RINGTONE:
      typeName = getString(R.string.ringtone);
      break;

    case RingtoneManager.TYPE_NOTIFICATION:
      typeName = getString(R.string.notification_sound);
      break;

    case RingtoneManager.TYPE_ALARM:
      typeName = getString(R.string.alarm_sound);
      break;

    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    }

    return typeName;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent i) {
    super.onActivityResult(requestCode, resultCode, i);
  }

  @Override
  public void onBackPressed() {
    // The tracker is told before the default handling finishes the activity.
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }
}
