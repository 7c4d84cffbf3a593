/*
 * Drives one audio playlist screen: a list of tracks built from string-array resources, player
 * controls bound to AudioService, and context-menu actions for ringtones, sharing, track info and
 * cache downloads. The activity keeps its own folder playlist in the playlist field, while the
 * bound AudioService may hold the same or a different playlist, and isPlayingPlaylist decides
 * which control and broadcast updates apply. When the tracks can be expanded, the playlist comes
 * asynchronously from Audio66122_PlaylistManager: intents ask it to load, expand or save a JSON
 * file, the playlist object travels through its static pending slot, and PlaylistManagerReceiver
 * installs the result. onStart binds the audio and cache services and registers three receivers,
 * and onStop saves, unbinds and unregisters them. Shuffle and repeat modes are kept in a shared
 * preferences file and copied onto both the folder playlist and the service.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Audio66122 extends SherlockListActivity implements View.OnClickListener {
    
    // UI elements
    private ImageView backgroundImage;
    /**
     * Control views are looked up lazily with findViewById and cached here; onStop clears
     * trackTitleView and seekBar so they are found again after the next start.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    TextView timeCurrentView;
    private TextView timeTotalView;
    SeekBar seekBar;
    
    // State variables
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is kept and reused by showToast, so each new mode message replaces the text of the
     * same toast instead of creating another one.
     */
    private Toast toast = null;
    /**
     * -1 marks a theme not yet resolved; onCreate fills it from ThemeUtils, and onStart and the
     * share fallback title reuse it.
     */
    int themeId = -1;
    /**
     * bound and bindRequested together guard binding: onStart binds only when both are false,
     * playTrack binds only when bound is false, and onStop unbinds both connections when either is
     * set, then clears both.
     */
    boolean bound = false;
    private boolean bindRequested = false;
    
    // Context menu settings
    private boolean ringtoneEnabled = true;
    /**
     * These switches, together with ringtoneEnabled, control both which entries
     * onCreateContextMenu adds and whether onContextItemSelected acts on groups 1 to 4;
     * shareMenuEnabled controls the share action in the options menu instead.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    
    // Threads, Handlers, and Messaging
    Ticker ticker = new Ticker(new BlinkRunnable(this));
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while a track plays, and removed
     * before each repost and in onStop, so at most one is queued.
     */
    Runnable positionUpdater = new ProgressUpdater(this);
    /**
     * Used by onPrepareDialog to post the static-info and error tasks so they run after dialog
     * preparation has returned.
     */
    private final Handler handler = new Handler();
    
    // Services
    AudioService audioService;
    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and set back to null in onStop, so a non-null field means it is registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Bound through playlistConnection; while it is null, the download and delete actions in
     * onContextItemSelected fall back to intents started on AudioCacheService.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    private ServiceConnection playlistConnection = new CacheServiceConnection(this);
    boolean serviceBound;
    
    // Dialogs and spinners
    boolean timeShownNext = false;
    /**
     * The info task started by onPrepareDialog for dialog 3; onDestroy cancels it.
     */
    TrackInfoTask currentTask;
    TrackInfoTask trackInfoDialogTask;
    /**
     * Whether the track info dialog (id 2) is showing; it and the trackInfo strings are written in
     * onSaveInstanceState and read back in onCreate so the dialog content survives recreation.
     */
    boolean showingTrackInfo;
    /**
     * Item whose information is being fetched for dialog 3; it is saved under GettingTrackInfo
     * only while non-null.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, captured in onSaveInstanceState only while that dialog is
     * showing.
     */
    int trackInfoScrollY;
    /**
     * Inflated once in onCreateDialog for id 2 and filled again in onPrepareDialog on each
     * showing.
     */
    private View trackInfoView;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask infoTask;
    
    // Menus and refresh state
    private MenuItem refreshMenuItem;
    /**
     * True when a spinner was requested before refreshMenuItem existed; onCreateOptionsMenu then
     * shows it, and showRefreshSpinner clears the flag once the action view is applied.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set when the track resources can
     * be expanded.
     */
    private boolean refreshActionNeeded;
    
    // Playlist data
    Playlist playlist;
    /**
     * True when Playlist.isExpandable accepts the track resources; it switches on loading and
     * saving through the playlist manager in onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable;
    
    // Activity state
    private boolean retainingConfig;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * Reset in onCreate; when set, refreshListView checks whether to start playback and then
     * clears it.
     */
    boolean needsListRefresh;
    /**
     * Rotation of the default display recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    
    // Miscellaneous
    private int positionOffset;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; the receivers
     * compare it with the no_track string and it is saved as StatusText.
     */
    String statusText;
    
    // static objects
    private static boolean enabled;
    /**
     * Shared helper consulted in onCreate to choose how the action bar is set up.
     */
    private static ActionBarHelper themeHelper;
    
    static {
        // Miscellaneous
        enabled = true;
        themeHelper = new ActionBarHelper();
    }
    
    // Constructs a localized status message for playing a track.
    private String describeTrack(AudioItem audioItem) {
        // Builds the name wrapped by listening_to: the title, then whichever of album, artist and
        // year are non-empty, comma separated in parentheses, then the URI for remote items. For
        // example title Song, album A, no artist and year 1999 give Song (A, 1999); an item
        // without a title uses its URI alone, and a null item gives an empty name.
        String trackName = "";
        if (audioItem != null) {
            trackName = audioItem.getTitle();
            if (trackName != null && trackName.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The parentheses appear only when at least one of the three fields is non-empty,
                // and a comma precedes each field after the first one present.
                if (hasAlbum || hasArtist || hasYear) {
                    trackName += " (";
                    if (hasAlbum) {
                        trackName += album;
                        if (hasArtist) {
                            trackName += ", " + artist;
                        }
                        if (hasYear) {
                            trackName += ", " + year;
                        }
                    } else if (hasArtist) {
                        trackName += artist;
                        if (hasYear) {
                            trackName += ", " + year;
                        }
                    } else {
                        if (hasYear) {
                            trackName += year;
                        }
                    }
                    trackName += ")";
                }
                // Remote items also carry their URI, separated from the title part by one space.
                if (audioItem.isRemote()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += audioItem.getUri();
                }
            } else {
                // Without a title the URI stands in, and a null or empty URI leaves the name
                // empty.
                trackName = audioItem.getUri();
                if (trackName != null && trackName.length() > 0) {
                    trackName = audioItem.getUri();
                } else {
                    trackName = "";
                }
            }
        }
        return getString(R.string.listening_to, trackName);
    }
    
    // Sets an audio file on the SD card as a ringtone, notification sound, or alarm sound.
    private void setAsRingtone(int positionInList, int type) {
        // Runs a chain of checks before handing the work to SetRingtoneService: external storage
        // must be mounted, a playlist must exist, the index must be valid, and the item must not
        // be a live stream. Each failing check shows its own long toast. The outcome comes back
        // later as RINGTONE_SET or ERROR broadcasts to SetRingtoneReceiver.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(positionInList) ? playlist.getItem(positionInList) : null;
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds are allowed on any device, but a ringtone
                        // needs isPhone to be true.
                        if (isPhone() || type != RingtoneManager.TYPE_RINGTONE) {
                            // The item, the playlist folder and the RingtoneManager type travel as
                            // extras to the service.
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_ITEM", audioItem);
                            setRingtoneIntent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtoneIntent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtoneIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    // Asks the playlist manager to load the saved playlist, accepting it up to the given age.
    private void loadPlaylist(long maxAgeMillis) {
        // Only starts the manager; the outcome arrives as PLAYLIST_LOADED, which installs the
        // pending playlist, or PLAYLIST_NOT_LOADED, which triggers expandPlaylist. The file name
        // must match the one used by expandPlaylist and savePlaylist. onCreate passes 0 while
        // track info is being restored and one day otherwise, and onRestart passes one day.
        final String serviceAction = "fr.lornelio.musicinstrumentalmp3.Audio66122.PlaylistManager.action.LOAD";
        Intent intent = new Intent(serviceAction, null, this, Audio66122_PlaylistManager.class);
        final String playlistManagerFilename = "Audio66122_playlist.json";
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", playlistManagerFilename);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * Installs the playlist in the list: the first call creates a PlaylistAdapter, later calls
     * only swap its playlist. It then scrolls back to the row and pixel offset stored by
     * savePlaybackPosition; mode 0 is MODE_PRIVATE, so it reads the same activity preferences. A
     * null view skips everything.
     */
    private void refreshListView(ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter plAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio66122);
                setListAdapter(plAdapter);
            } else {
                PlaylistAdapter plAdapter = (PlaylistAdapter) getListAdapter();
                if (plAdapter != null) {
                    plAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Runs once after needsListRefresh is set: track 0 starts when the service asks for
            // auto play, or when the service has a track from another playlist, and the flag is
            // cleared either way.
            if (needsListRefresh && playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                boolean isThisPlaylist = playlist.isSamePlaylist(audioPlaylist);
                if (audioService.isAutoPlayRequested() || (audioService.hasTrack() && !isThisPlaylist)) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }
    
    // Updates the state of the shuffle indicator to reflect the current shuffle mode. 
    private void updateShuffleIndicator(PlaylistMode shuffleMode) {
        // Only SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon, and a
        // missing indicator view leaves nothing to update.
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    
    // Applies the current shuffle mode to the service playlist and the folder playlist.
    private void setPlaylistMode(PlaylistMode shuffleMode, String toastString) {
        // Applies the mode to the folder playlist and to the service playlist, updates the icon,
        // stores the mode name under PLAYLIST_MODE for getPlaylistMode, and shows the toast only
        // for non-empty text; the options menu passes null to stay silent.
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
            // Choosing SHUFFLE reshuffles the folder playlist on every call, including when it was
            // already in shuffle mode.
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                // The service playlist is reshuffled unless it shares the folder playlist's order.
                boolean isFolderPlaylist = (playlist != null) ? audioServicePlaylist.hasSameOrder(playlist) : false;
                if (!isFolderPlaylist) {
                    audioServicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        // The file name is shared with setRepeatMode, getPlaylistMode and getRepeatMode, so
        // renaming it here alone would lose the stored modes.
        SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                prefsEditor.commit();
            }
        }
        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }
    
    // Updates the state of the repeat indicator to reflect the current repeat mode.
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        // ONE_TRACK and ALL_TRACKS get their own icons; OFF and any other value show the off icon.
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    // Applies the given repeat mode to the service and the folder playlist.
    private void setRepeatMode(RepeatMode repeatMode, String toastString) {
        // Sends the mode to the service and the folder playlist independently, so either may be
        // absent; the icon, the REPEAT_MODE preference and the optional toast follow the same
        // pattern as setPlaylistMode.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }
        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }
    
    // Displays a short notification message in a Toast.
    private void showToast(String message) {
        // Null or empty messages are ignored; the toast is created with empty text on first use
        // and only its text is replaced afterwards.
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
    
    // Updates the play and pause buttons so only one is visible at a time.
    private void updatePlayPauseButtons(boolean playing) {
        // Exactly one of the two buttons is visible. The pause button shows only when playing is
        // true and the service holds this playlist; for example a playing service on another
        // playlist still shows the play button here.
        boolean visible = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps that URI to.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Makes the given index current, gives the folder playlist to the service with auto play off,
     * and asks the service to play that index. The list adapter must already be set, since the
     * item is read through it, and nothing is sent while the service is unbound. Dropping
     * trackTitleView makes the next updateSeekBar find the view again and set it from the
     * service's now playing text.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
            // The playlist is handed over and refreshed before the play intent so the index refers
            // to this playlist.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX", position);
            startService(playIntent);
            trackTitleView = null;
            // If the service is not bound yet, the same play intent is used to bind; otherwise the
            // seek bar and buttons are synced at once.
            if (!bound) {
                bindRequested = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }
    
    // Hands the newly loaded playlist to the service, keeping the service's current track selected.
    private void mergePlaylist(Playlist newPlaylist) {
        // Moves a freshly loaded playlist into the service while keeping the service's current
        // track selected. When the service holds a different playlist object that is not the same
        // playlist, it returns without handing anything over. Otherwise it looks for the service's
        // current item in the new list, first by item and then by URI; for example if the service
        // plays an item at index 4 and the new list holds that URI at 2, the new current index
        // becomes 2. The service's player state is copied before the hand-over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.beginMerge();
                if (servicePlaylist != playlist) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept only when it still points at the service's
                    // current item; otherwise the search runs, and a null current item gives -1,
                    // so the index is set only when isValidIndex accepts it.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    /**
     * Like setCurrentTimeText, the view is found on first use and the text is dropped when the
     * layout has no such view.
     */
    private void setTotalTimeText(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }
    
    /**
     * Maps the three RingtoneManager types to display strings and throws IllegalArgumentException
     * for any other value, so callers must pass only those constants.
     */
    private String getRingtoneTypeName(int type) {
        String ringtoneTypeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return ringtoneTypeName;
    }
    
    void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }
    
    /**
     * statusText is updated before the view lookup, so the text is kept and saved even when the
     * title view is absent.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    // PlaylistManager
    /** Asks the playlist manager to expand the playlist from the track resources and save it afterwards. */
    final void expandPlaylist() {
        // Builds a playlist with name, source, persisted modes and owner but no addTracks call,
        // parks it in the manager's static pending slot, and asks the manager to fill it from the
        // four track arrays and save it afterwards. The spinner stays until PLAYLIST_EXPANDED or
        // an ERROR with ERROR_EXPANDING arrives. If the builder returns null, a toast is shown and
        // the list is redrawn with the current playlist.
        final String serviceAction = "fr.lornelio.musicinstrumentalmp3.Audio66122.PlaylistManager.action.EXPAND";
        Intent intent = new Intent(serviceAction, null, getApplicationContext(), Audio66122_PlaylistManager.class);
        PlaylistExpander builder = new PlaylistExpander(this);
        // The same path id is used when onCreate builds the playlist directly.
        final String playlistPathId = "Audio66122/playlist_481261_511117_66122";
        PlaylistMode mode = getPlaylistMode();
        RepeatMode repeat = getRepeatMode();
        Playlist audioPlaylist = builder.setName(playlistPathId).setSource(PlaylistSource.AUTOMATIC)
        .setPlaylistMode(mode).setRepeatMode(repeat).setOwner(getClass().getName()).build();
        final String playlistManagerFilename = "Audio66122_playlist.json";
        if (audioPlaylist != null) {
            // The playlist travels through a static slot rather than the intent, so
            // setPendingPlaylist must run before the service is started.
            Audio66122_PlaylistManager.setPendingPlaylist(audioPlaylist);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio66122_track_files);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio66122_track_titles);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio66122_track_descriptions);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio66122_track_types);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", playlistManagerFilename);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            refreshListView(listView);
        }
    }
    
    /**
     * Reads the REPEAT_MODE name stored by setRepeatMode, defaulting to OFF; valueOf throws
     * IllegalArgumentException for an unknown stored name. The playlist, then the service, then
     * OFF are consulted only when no preferences object comes back.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String repeatModeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeatModeName);
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }
    
    /**
     * Same lookup as getRepeatMode for the PLAYLIST_MODE key, with SEQUENTIAL as the default and
     * the last fallback.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String shuffleModeName = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            shuffleMode = PlaylistMode.valueOf(shuffleModeName);
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlaylistMode();
            } else {
                shuffleMode =PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }
    
    // Saves the list scroll position and the playlist's player state and current track.
private void savePlaybackPosition() {
    // Records the first visible row and its top pixel offset, which refreshListView feeds to
    // setSelectionFromTop; for example row 12 scrolled 35 pixels up stores 12 and -35. The player
    // state and current index are saved too when a playlist exists. Called from onPause and before
    // a refresh expands the playlist.
    int index = getListView().getFirstVisiblePosition();
    View v = (getListView().getChildAt(0));
    int top = (v == null) ? 0 : v.getTop();
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.putInt("listIndex", index);
            prefsEditor.putInt("listTop", top);
            if (playlist != null) {
                prefsEditor.putString("playerState", playlist.getPlayerState().name());
                prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            prefsEditor.commit();
        }
    }
}

/**
 * Decides whether service state belongs to this screen: it needs both a bound service and a
 * playlist, and relies on isSamePlaylist rather than object identity.
 */
final boolean isPlayingPlaylist() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
}

/**
 * A missing TelephonyManager counts as a phone, so only devices that report PHONE_TYPE_NONE are
 * treated as unable to take a ringtone.
 */
private boolean isPhone() {
    TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
}

/**
 * Chooses the share text in three steps: the service's now playing text, unless it equals
 * no_track, plus the URI for a remote item; otherwise describeTrack of the folder playlist's
 * current item when an index is set; otherwise listening_to with the app title. The text is built
 * once, so the options menu's share intent reflects the moment the menu was created.
 */
private Intent createShareIntent() {
    String title = "";
    if (audioService != null && audioService.hasTrack()) {
        String trackTitle = audioService.getNowPlayingText();
        if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
            title = getString(R.string.listening_to, trackTitle);
        }
        AudioItem currentItem = audioService.getCurrentItem();
        if (currentItem != null && currentItem.isRemote()) {
            if (title.length() > 0) {
                title += " ";
            }
            title += currentItem.getUri();
        }
    } else {
        if (playlist != null) {
            int currentIndex = playlist.getCurrentIndex();
            if (currentIndex != -1) {
                title = describeTrack(playlist.getCurrentItem());
            }
        }
    }
    if (title.length() == 0) {
        String pageTitle = ThemeUtils.getAppTitle(this, themeId);
        title = getString(R.string.listening_to, pageTitle);
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, title);
    return intent;
}

// Menu Items
private void showRefreshSpinner() {
    // Until the options menu exists there is no item to animate, so the request is remembered in
    // refreshInProgress and onCreateOptionsMenu applies it later.
    if (refreshMenuItem != null) {
        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        refreshInProgress = false;
    } else {
        refreshInProgress = true;
    }
}

/**
 * Clears both the progress action view and any pending request, so a spinner requested before the
 * menu exists is dropped as well.
 */
final void hideRefreshSpinner() {
    if (refreshMenuItem != null) {
        refreshMenuItem.setActionView(null);
    }
    refreshInProgress = false;
}

// Stops the time blinking and makes sure the current time is shown.
private void stopTicker() {
    // Blinking may have left the time hidden, so the view is made visible after stopping; nothing
    // happens while the time view has not been found yet.
    if (ticker != null && timeCurrentView != null) {
        ticker.stop();
        timeCurrentView.setVisibility(View.VISIBLE);
    }
}

/**
 * Puts the bar and the current-time text back to zero; used when the service reports Stopped.
 */
private void resetSeekBar() {
    if (seekBar == null) {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
        seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
}

/**
 * Syncs the bar, times, title and buttons with the service. The bar is enabled only when the
 * service holds this playlist; otherwise it is just disabled and the buttons are left alone. With
 * a track, the maximum is the duration and the progress the position, so a duration of 185 and a
 * position of 62 give max 185, progress 62 and both times from TimeFormatter; -1 for either shows
 * 0:00.
 */
final void updateSeekBar() {
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null) {
        boolean visible = false;
        AudioService srv = audioService;
        if (srv != null && isPlayingPlaylist()) {
            seekBar.setEnabled(true);
            if (srv.hasTrack()) {
                int totalSeconds = srv.getDuration();
                seekBar.setMax(totalSeconds);
                // The title is set from the service only after trackTitleView was dropped, as
                // playTrack and onStop do.
                if (trackTitleView == null) {
                    setTrackTitle(srv.getNowPlayingText());
                }
                int currentPosition = srv.getPosition();
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    String timeText = TimeFormatter.format(currentPosition);
                    setCurrentTimeText(timeText);
                } else {
                    seekBar.setProgress(0);
                    String timeText = "0:00";
                    setCurrentTimeText(timeText);
                }
                totalSeconds = srv.getDuration();
                if (totalSeconds != -1) {
                    String timeText = TimeFormatter.format(totalSeconds);
                    setTotalTimeText(timeText);
                } else {
                    String timeText = "0:00";
                    setTotalTimeText(timeText);
                }
                visible = srv.isPlaying();
                // While playing, positionUpdater is posted again a second later, removed first so
                // repeated calls never queue two of it.
                if (visible) {
                    seekBar.removeCallbacks(positionUpdater);
                    seekBar.postDelayed(positionUpdater, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }
            // A new listener is attached on each call, and the buttons follow the service's
            // playing flag even when it has no track.
            ProgressSeekListener listener = new ProgressSeekListener(this);
            seekBar.setOnSeekBarChangeListener(listener);
            visible = srv.isPlaying();
            updatePlayPauseButtons(visible);
        } else {
            seekBar.setEnabled(false);
        }
    }
}

/**
 * Hands the current folder playlist to the manager's static slot and asks it to write the shared
 * JSON file; the PLAYLIST_SAVED reply is ignored by PlaylistManagerReceiver.
 */
final void savePlaylist() {
    final String serviceAction = "fr.lornelio.musicinstrumentalmp3.Audio66122.PlaylistManager.action.SAVE";
    Intent intent = new Intent(serviceAction, null, this, Audio66122_PlaylistManager.class);
    final String playlistManagerFilename = "Audio66122_playlist.json";
    intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", playlistManagerFilename);
    Audio66122_PlaylistManager.setPendingPlaylist(playlist);
    startService(intent);
}

// Starts the time blinking while playback is paused.
void startTicker() {
    // Starts blinking the current time; called on Paused broadcasts and after a load finds the
    // service paused on this playlist.
    if (ticker != null) {
        ticker.start();
    }
}

/**
 * Redraws both icons from the persisted modes, as after a playlist load.
 */
void updateModeIndicators() {
    updateShuffleIndicator(getPlaylistMode());
    updateRepeatIndicator(getRepeatMode());
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
}

/**
 * ActivityTracker is notified before the superclass may finish the activity.
 */
@Override
public void onBackPressed() {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
}

@Override
public void onClick(View v) {
    if (v != null) {
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Without a folder playlist the service is asked for index 0.
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                playIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
                startService(playIntent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            Intent prevIntent;
            if (isPlayingPlaylist()) {
                prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prevIntent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else if (playlist != null) {
                playlist.next(AdvanceReason.MANUAL);
                BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            PlaylistMode shuffleMode = getPlaylistMode();
            if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the
            // new mode.
            RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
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

@Override
public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled;
    int selectedIndex = item.getItemId();
    if (selectedIndex != -1) {
        selectedIndex += positionOffset;
        switch (item.getGroupId()) {
            case 1:
                // Groups 1 to 3 pass the matching RingtoneManager type to setAsRingtone, each
                // gated by its own enable flag.
                if (ringtoneEnabled) {
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                // Sharing one row builds the same text/plain intent as createShareIntent, but from
                // describeTrack of that row.
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(selectedIndex);
                        if (audioItem != null) {
                            String title = describeTrack(audioItem);
                            if (title.length() == 0) {
                                String pageTitle = ThemeUtils.getAppTitle(this, themeId);
                                title = getString(R.string.listening_to, pageTitle);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, title);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        // Showing dialog 3 makes onPrepareDialog start the info fetch for
                        // trackInfoItem.
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                // Groups 11 and 12 download a downloadable, non-live item; the intent fallback
                // sets AUTOPLAY to true for 11 and false for 12, and the direct call passes the
                // same difference as its last argument.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent serviceIntent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", audioItem.getUri());
                            serviceIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", true);
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent serviceIntent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", audioItem.getUri());
                            serviceIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback for it.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14:
                playTrack(selectedIndex);
                break;
            case 15:
                playTrack(selectedIndex);
                break;
            case 16:
                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing; other rows are ignored.
                if (audioService != null && playlist != null) {
                    Playlist audioServicePlaylist = audioService.getPlaylist();
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioServicePlaylist);
                    if (isCurrentPlaylist && playlist.isCurrentIndex(selectedIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    Playlist audioServicePlaylist = audioService.getPlaylist();
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioServicePlaylist);
                    if (isCurrentPlaylist && playlist.isCurrentIndex(selectedIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            case 18:
                // Restarting the current track seeks to 0 and resets its cached progress; for
                // another row only the cached progress is reset, which needs the cache service.
                // The list is redrawn when either happened.
                if (audioService != null && playlist != null) {
                    boolean changed;
                    Playlist audioServicePlaylist = audioService.getPlaylist();
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioServicePlaylist);
                    if (isCurrentPlaylist && playlist.isCurrentIndex(selectedIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Deleting a cached file goes through the bound service or, without it, a DELETE
                // intent.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(audioItem.getUri());
                        } else {
                            Intent serviceIntent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", audioItem.getUri());
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        handled = true;
    } else {
        handled = super.onContextItemSelected(item);
    }
    return handled;
}

// Event handlers
@Override
public void onCreate(Bundle savedInstanceState) {
    // Builds the UI, restores saved state, then obtains the playlist. With the manager idle, an
    // expandable track set is requested from the saved JSON through loadPlaylist; otherwise the
    // playlist is built directly from the four arrays and shown at once. With the manager running,
    // only the expandable flags are computed on a fresh start and the spinner shown while it
    // expands; the result then arrives through PlaylistManagerReceiver.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
    if (controlsView != null) {
        controlsView.setLayoutResource(R.layout.music_controls);
        // NO_ID keeps the inflated layout's own id instead of replacing it.
        controlsView.setInflatedId(View.NO_ID);
        View inflated = controlsView.inflate();
        if (inflated == null) {
            controlsView.setVisibility(View.GONE);
        } else {
            TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
            if (trackTitle != null) {
                // A parse failure leaves the layout's own text colour in place.
                try {
                    trackTitle.setTextColor(ColorParser.parseColor("#ffffff"));
                } catch (IllegalArgumentException e) {
                    // do nothing.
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
    ImageButton button = (ImageButton)findViewById(R.id.prev);
    if (button != null) {
        button.setOnClickListener(this);
    }
    button = (ImageButton) findViewById(R.id.next);
    if (button != null) {
        button.setOnClickListener(this);
    }
    View buttonBox = findViewById(R.id.indicator_shuffle_box);
    if (buttonBox != null) {
        buttonBox.setOnClickListener(this);
    }
    buttonBox = findViewById(R.id.indicator_repeat_box);
    if (buttonBox != null) {
        buttonBox.setOnClickListener(this);
    }
    // The theme is resolved once; later starts reuse it.
    if (themeId == -1) {
        themeId = ThemeUtils.getThemeId((Context) this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
        boolean forceDarkMode = themeHelper.shouldUseHomeAsUp(this, "classic");
        ThemeUtils.setupActionBar(actionBar, false, forceDarkMode);
        ThemeUtils.updateActionBar(actionBar, themeId);
    }
    ListView listView = getListView();
    // Long presses on rows open the menu built in onCreateContextMenu.
    registerForContextMenu(listView);
    
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
        ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio66122_background_image);
    }
    // restoringState marks a recreation while track info was shown or being fetched; it makes
    // loadPlaylist receive 0 as max age below.
    boolean restoringState = false;
    if (savedInstanceState != null) {
        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        restoringState = showingTrackInfo || trackInfoItem != null;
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
        refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    needsListRefresh = false;
    boolean managerRunning = Audio66122_PlaylistManager.isRunning(this);
    if (!managerRunning) {
        final int trackTypesArrayId = R.array.Audio66122_track_types;
        final int trackFilenamesArrayId = R.array.Audio66122_track_files;
        // Expandability is judged from the track types and file names arrays.
        playlistExpandable = Playlist.isExpandable(this, trackTypesArrayId, trackFilenamesArrayId);
        if (playlistExpandable) {
            refreshActionNeeded = true;
            final long feedDate = 0;
            boolean maxAgeDisabled = showingTrackInfo || restoringState;
            // One day is 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
            final long millisecondsPerDay = 24L * 60L * 60L * 1000L;
            long maxAge = maxAgeDisabled ? feedDate : millisecondsPerDay;
            loadPlaylist(maxAge);
        } else {
            final String playlistPathId = "Audio66122/playlist_481261_511117_66122";
            final int trackFilenamesId = R.array.Audio66122_track_files;
            final int trackTitlesArrayId = R.array.Audio66122_track_titles;
            final int trackDescriptionsArrayId = R.array.Audio66122_track_descriptions;
            final int trackTypesId = R.array.Audio66122_track_types;
            PlaylistExpander builder = new PlaylistExpander(this);
            // Non-expandable tracks need no manager: the playlist is built synchronously from the
            // four arrays with the persisted modes, and the list shows it immediately.
            playlist = builder.setName(playlistPathId)
            .addTracks(this, trackFilenamesId, trackTitlesArrayId, trackDescriptionsArrayId, trackTypesId)
            .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
            .build();
            refreshListView(listView);
        }
    } else {
        // A fresh start computes the flags here; after recreation they come from the saved bundle
        // read above.
        if (savedInstanceState == null) {
            final int trackTypesArrayId = R.array.Audio66122_track_types;
            final int trackFileNamesId = R.array.Audio66122_track_files;
            boolean canExpand = Playlist.isExpandable(this, trackTypesArrayId, trackFileNamesId);
            refreshActionNeeded = canExpand;
            playlistExpandable = canExpand;
        }
        boolean spinnerNeeded = Audio66122_PlaylistManager.isExpanding(this);
        if (spinnerNeeded) {
            showRefreshSpinner();
        }
    }
    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.onCreate(this);
    Analytics.init(this);
    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
        displayRotation = display.getRotation();
    }
}

@Override
public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int selectedIndex = info.position + positionOffset;
    if (playlist != null) {
        if (playlist.isValidIndex(selectedIndex)) {
            AudioItem audioItem = playlist.getItem(selectedIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                boolean isRingtoneMenuAllowed = isPhone();
                if (isRingtoneMenuAllowed) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
}

@Override
protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
        case 2:
        LayoutInflater factory = LayoutInflater.from(this);
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(this);
        infoDialogBuilder.setTitle(R.string.track_info_dialog_title)
        .setView(trackInfoView)
        .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
        .setOnCancelListener(new DismissCancelListener(this));
        dialog = infoDialogBuilder.create();
        break;
        case 0:
        dialog = AboutDialogHelper.createAboutDialog(this);
        break;
        case 3: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelLoadListener(this));
            dialog = progressDialog;
        }
        break;
        default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled) {
        MenuItem item = menu.findItem(R.id.share);
        if (item != null) {
            ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
            // The provider gets the history file name and the share intent.
            if (provider != null) {
                provider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                provider.setShareIntent(shareIntent);
            }
        }
    } else {
        menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    if (refreshActionNeeded) {
        refreshMenuItem = menu.findItem(R.id.refresh);
        boolean refreshNeeded = refreshInProgress;
        if (refreshNeeded) {
            showRefreshSpinner();
        }
    } else {
        refreshMenuItem = null;
        menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
}

@Override
protected void onDestroy() {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    AudioService audioServiceStrongRef = audioService;
    if (currentTask != null) {
        currentTask.cancel(true);
        currentTask = null;
    }
    trackInfoItem = null;
    audioService = null;
    if (backgroundImage != null) {
        backgroundImage.setImageDrawable(null);
        backgroundImage.setBackgroundDrawable(null);
        backgroundImage = null;
    }
}

@Override
protected void onListItemClick(ListView l, View v, int position, long id) {
    int trackIndex = positionOffset + position;
    if (trackIndex >= 0) {
        playTrack(trackIndex);
    }
    super.onListItemClick(l, v, position, id);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    int menuItemId = item.getItemId();
    if (menuItemId == R.id.stop) {
        if (audioService != null) {
            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(stopIntent);
        }
        handled = true;
    } else if (menuItemId == R.id.refresh) {
        savePlaybackPosition();
        expandPlaylist();
        handled = true;
    } else if (menuItemId == R.id.share) {
        Intent launchIntent = createShareIntent();
        startActivity(launchIntent);
        handled = true;
    } else if (menuItemId == R.id.shuffle_mode_on) {
        // The shuffle items report unhandled, so after the mode is applied they are also passed to
        // ThemeUtils and the superclass.
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        handled = false;
    } else if (menuItemId == R.id.shuffle_mode_off) {
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        handled = false;
    } else if (menuItemId == R.id.repeat_mode_off) {
        // The repeat items are handled only when a playlist is loaded. Otherwise they fall through
        // to ThemeUtils and the superclass.
        if (playlist != null) {
            setRepeatMode(RepeatMode.OFF, null);
            handled = true;
        } else {
            handled = false;
        }
    } else if (menuItemId == R.id.repeat_mode_single) {
        if (playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            handled = true;
        } else {
            handled = false;
        }
    } else if (menuItemId == R.id.repeat_mode_all) {
        if (playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            handled = true;
        } else {
            handled = false;
        }
    } else if (menuItemId == R.id.goto_current_track) {
        if (playlist != null) {
            AudioService currentService = audioService;
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
    } else {
        handled = false;
    }
    if (!handled) {
        handled = ThemeUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    return handled;
}

@Override
protected void onPause() {
    ActivityTracker.onPause(this);
    super.onPause();
    savePlaybackPosition();
    retainingConfig = false;
}

@Override
protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch(id) {
        case 2:
        if (showingTrackInfo && trackInfoView != null) {
            TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    textView.setText(trackInfoTitle);
                } else {
                    textView.setText(getString(R.string.track_has_no_title));
                }
            }
            View headerSeparator = trackInfoView.findViewById(R.id.artist_heading);
            View lineSeparator = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (headerSeparator != null) {
                    headerSeparator.setVisibility(View.VISIBLE);
                }
                if (lineSeparator != null) {
                    lineSeparator.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (headerSeparator != null) {
                    headerSeparator.setVisibility(View.GONE);
                }
                if (lineSeparator != null) {
                    lineSeparator.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            headerSeparator = trackInfoView.findViewById(R.id.album_heading);
            lineSeparator = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (headerSeparator != null) {
                    headerSeparator.setVisibility(View.VISIBLE);
                }
                if (lineSeparator != null) {
                    lineSeparator.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (headerSeparator != null) {
                    headerSeparator.setVisibility(View.GONE);
                }
                if (lineSeparator != null) {
                    lineSeparator.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            headerSeparator = trackInfoView.findViewById(R.id.year_heading);
            lineSeparator = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (headerSeparator != null) {
                    headerSeparator.setVisibility(View.VISIBLE);
                }
                if (lineSeparator != null) {
                    lineSeparator.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (headerSeparator != null) {
                    headerSeparator.setVisibility(View.GONE);
                }
                if (lineSeparator != null) {
                    lineSeparator.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            headerSeparator = trackInfoView.findViewById(R.id.shoutcast_heading);
            lineSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (headerSeparator != null) {
                    headerSeparator.setVisibility(View.VISIBLE);
                }
                if (lineSeparator != null) {
                    lineSeparator.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (headerSeparator != null) {
                    headerSeparator.setVisibility(View.GONE);
                }
                if (lineSeparator != null) {
                    lineSeparator.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            headerSeparator = trackInfoView.findViewById(R.id.description_heading);
            lineSeparator = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (headerSeparator != null) {
                    headerSeparator.setVisibility(View.VISIBLE);
                }
                if (lineSeparator != null) {
                    lineSeparator.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);
                    // Scrolling is posted so it runs after the view has laid out the new text.
                    ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        ScrollToEndTask scrollTask = new ScrollToEndTask(this, scrollView);
                        scrollView.post(scrollTask);
                    }
                }
            } else {
                if (headerSeparator != null) {
                    headerSeparator.setVisibility(View.GONE);
                }
                if (lineSeparator != null) {
                    lineSeparator.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
        }
        break;
        case 3:
        // The fetch depends on the item: live streams use StreamInfoTask on the URI, assets use
        // MetadataLoader on a descriptor opened from the assets, and anything else uses
        // NetworkInfoTask on the URI. The task is kept in currentTask so onDestroy can cancel it.
        if (trackInfoItem != null) {
            AudioItem audioItem = trackInfoItem;
            boolean isLiveStream = audioItem.getTrackType().isLiveStream();
            if (isLiveStream) {
                trackInfoItem = audioItem;
                StreamInfoCallbackImpl streamCallback = new StreamInfoCallbackImpl(this, audioItem);
                StreamInfoTask itemTask = new StreamInfoTask(streamCallback);
                currentTask = itemTask;
                itemTask.execute(new String[] {audioItem.getUri()});
            } else {
                trackInfoItem = audioItem;
                TrackInfoCallback trackInfoCallback = new TrackInfoCallback(this, audioItem);
                boolean isAsset = audioItem.isAsset();
                if (isAsset) {
                    MetadataLoader assetInfoTask = new MetadataLoader(trackInfoCallback);
                    currentTask = assetInfoTask;
                    try {
                        final String audioItemPath = audioItem.getUri();
                        String audioFolderPath = (playlist != null) ? playlist.getFolder() : null;
                        // An asset path is the playlist folder, a slash and the item URI, or the
                        // URI alone when the folder is null or empty; for folder tracks and URI
                        // a.mp3 it opens tracks/a.mp3.
                        String audioFilePath = (audioFolderPath != null && !"".equals(audioFolderPath)) ? audioFolderPath + "/" + audioItemPath : audioItemPath;
                        AssetFileDescriptor afd = getAssets().openFd(audioFilePath);
                        assetInfoTask.execute(new AssetFileDescriptor[] {afd});
                    } catch (IOException io) {
                        io.printStackTrace();
                        currentTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                            ShowStaticTrackInfoTask showTask = new ShowStaticTrackInfoTask(this, audioItem);
                            handler.post(showTask);
                        }
                    }
                } else {
                    NetworkInfoTask networkInfoTask = new NetworkInfoTask(trackInfoCallback);
                    currentTask = networkInfoTask;
                    networkInfoTask.execute(new String[] {audioItem.getUri()});
                }
            }
        } else {
            // Without an item to describe, an error task is posted.
            if (handler != null) {
                TrackInfoErrorTask errorTask = new TrackInfoErrorTask(this);
                handler.post(errorTask);
            }
        }
        break;
    }
}

@Override
public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
    if (modeItem != null) {
        SubMenu subMenu = modeItem.getSubMenu();
        if (subMenu != null) {
            PlaylistMode previousMode = getPlaylistMode();
            int itemId = previousMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
            MenuItem item = subMenu.findItem(itemId);
            if (item != null) {
                item.setChecked(true);
            }
        }
    }
    modeItem = menu.findItem(R.id.repeat_mode);
    if (modeItem != null) {
        SubMenu subMenu = modeItem.getSubMenu();
        if (subMenu != null) {
            RepeatMode currentMode = getRepeatMode();
            int itemId;
            switch (currentMode) {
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
            MenuItem item = subMenu.findItem(itemId);
            if (item != null) {
                item.setChecked(true);
            }
        }
    }
    return super.onPrepareOptionsMenu(menu);
}

@Override
protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
        ActivityTracker.onRestart();
        PlaylistStatus playlistStatus = Audio66122_PlaylistManager.getStatus(this);
        if (playlistStatus == PlaylistStatus.EXPANDED) {
            expandPlaylist();
        } else {
            if (playlistStatus == PlaylistStatus.SAVED) {
                final long millisecondsPerDay = 24L * 60L * 60L * 1000L;
                loadPlaylist(millisecondsPerDay);
            }
        }
    }
}

@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // listState is applied in onResume rather than here.
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
}

@Override
protected void onResume() {
    super.onResume();
    // The saved list state is applied once and cleared, so later resumes keep the user's current
    // scroll.
    if (listState != null) {
        ListView listView = getListView();
        listView.onRestoreInstanceState(listState);
        listState = null;
    }
    ActivityTracker.onResume(this);
}

@Override
public Object onRetainNonConfigurationInstance() {
    // Marks a configuration change in progress; onPause clears it.
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
}

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    // The list state is also kept in listState, and onRestoreInstanceState reads it back from the
    // bundle.
    outState.putParcelable("listState", listState);
    if (trackInfoItem != null) {
        outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
    outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
}

@Override
protected void onStart() {
    super.onStart();
    ActivityTracker.onStart(this);
    ThemeUtils.updateActionBar(getSupportActionBar(), themeId);
    playerType = PodcastPreferences.getPlayerType(this);
    // Binding happens only once across starts until onStop clears both flags.
    if (!bound && !bindRequested) {
        bindRequested = true;
        String startAction = "fr.lornelio.musicinstrumentalmp3.audio.action.START";
        Intent intent = new Intent(startAction, null, this, AudioService.class);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.START", null, this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
    }
    // Each receiver covers one sender: player broadcasts, ringtone results and playlist manager
    // results, all in the default category.
    if (audioServiceReceiver == null) {
        final String stateChanged = "fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED";
        final String positionChanged = "fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED";
        final String nowPlayingTextChanged = "fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED";
        final String trackChangedName = "fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED";
        final String errorName = "fr.lornelio.musicinstrumentalmp3.broadcast.ERROR";
        IntentFilter filter = new IntentFilter(stateChanged);
        filter.addAction(nowPlayingTextChanged);
        filter.addAction(positionChanged);
        filter.addAction(trackChangedName);
        filter.addAction(errorName);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        audioServiceReceiver = new AudioServiceReceiver(this);
        if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
        }
    }
    if (ringtoneReceiver == null) {
        final String ringtoneSet = "fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET";
        final String errorAction = "fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR";
        IntentFilter filter = new IntentFilter(ringtoneSet);
        filter.addAction(errorAction);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ringtoneReceiver = new SetRingtoneReceiver(this);
        if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
        }
    }
    if (playlistManagerReceiver == null) {
        final String playlistLoaded = "fr.lornelio.musicinstrumentalmp3.Audio66122.PlaylistManager.broadcast.PLAYLIST_LOADED";
        final String playlistNotLoaded = "fr.lornelio.musicinstrumentalmp3.Audio66122.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
        final String playlistSaved = "fr.lornelio.musicinstrumentalmp3.Audio66122.PlaylistManager.broadcast.PLAYLIST_SAVED";
        final String playlistExpanded = "fr.lornelio.musicinstrumentalmp3.Audio66122.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        final String errorAction = "fr.lornelio.musicinstrumentalmp3.Audio66122.PlaylistManager.broadcast.ERROR";
        IntentFilter filter = new IntentFilter(playlistLoaded);
        filter.addAction(playlistNotLoaded);
        filter.addAction(playlistSaved);
        filter.addAction(playlistExpanded);
        filter.addAction(errorAction);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        playlistManagerReceiver = new PlaylistManagerReceiver(this);
        if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, filter);
        }
    }
    updateSeekBar();
}

@Override
protected void onStop() {
    super.onStop();
    boolean shouldSave = playlistExpandable && !Audio66122_PlaylistManager.isSaving(this);
    if (shouldSave) {
        savePlaylist();
    }
    if (infoTask != null) {
        infoTask.cancel(true);
        infoTask = null;
    }
    // Both connections are unbound together because onStart binds them together.
    if (bound || bindRequested) {
        unbindService(audioConnection);
        unbindService(playlistConnection);
        bound = false;
        bindRequested = false;
    }
    if (audioServiceReceiver != null) {
        unregisterReceiver(audioServiceReceiver);
        audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
        unregisterReceiver(ringtoneReceiver);
        ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
        unregisterReceiver(playlistManagerReceiver);
        playlistManagerReceiver = null;
    }
    // Dropping the cached title view forces the next updateSeekBar to set the title again from the
    // service.
    trackTitleView = null;
    if (seekBar != null) {
        seekBar.removeCallbacks(positionUpdater);
    }
    seekBar = null;
    hideRefreshSpinner();
    ActivityTracker.onStop(this);
}

@Override
protected void onUserLeaveHint() {
    AudioService audioServiceStrongRef = audioService;
}

/** Updates the player controls from the AudioService broadcasts while this playlist is playing. */
public class AudioServiceReceiver extends BroadcastReceiver {
    
    /**
     * Activity whose fields and helpers the receiver updates; it reads package-private members
     * such as statusText and seekBar directly.
     */
    final Audio66122 activity;
    
    public AudioServiceReceiver(Audio66122 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingPlaylist()) {
            if ("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.STATE");
                int playerIndex = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
                PlayerState playerState = PlayerState.valueOf(state);
                switch (playerState) {
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTicker();
                        String statusText = activity.statusText;
                        if (statusText == null || statusText.equals(activity.getString(R.string.no_track))) {
                            // Do nothing.
                        } else {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTicker();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTicker();
                        break;
                    case Preparing:
                        AudioService audioService = activity.audioService;
                        if (audioService != null) {
                            String nowPlayingText = audioService.getNowPlayingText();
                            activity.setTrackTitle(nowPlayingText);
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTicker();
                        SeekBar seekBar = activity.seekBar;
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    default:
                        break;
                }
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                // Position updates move the bar and the time text, defaulting to 0 when the extra
                // is absent.
                if ("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED".equals(action)) {
                    SeekBar seekBar = activity.seekBar;
                    if (seekBar != null) {
                        int newPosition = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(newPosition);
                        String positionText = TimeFormatter.format(newPosition);
                        activity.setCurrentTimeText(positionText);
                    }
                } else {
                    if ("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                        String trackTitle = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.NOW_PLAYING_TEXT");
                        // An empty title becomes no_track; a non-empty one is replaced by empty
                        // text while the service is stopped and the current status is not
                        // no_track.
                        if (trackTitle == null || trackTitle.length() == 0) {
                            trackTitle = activity.getString(R.string.no_track);
                        } else {
                            AudioService srv = activity.audioService;
                            boolean clearTitle = srv != null && srv.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track));
                            if (clearTitle) {
                                trackTitle = "";
                            }
                        }
                        activity.setTrackTitle(trackTitle);
                    } else {
                        if ("fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED".equals(action)) {
                            
                        } else {
                            // Error messages replace the title; a missing message leaves it
                            // unchanged.
                            if ("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR".equals(action)) {
                                String errorMessage = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.ERROR_MESSAGE");
                                if (errorMessage != null) {
                                    activity.setTrackTitle(errorMessage);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * onReceive takes no action for any intent.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Audio66122 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

/** Receives broadcast messages from PlaylistManager to update the playlist. */
public class PlaylistManagerReceiver extends BroadcastReceiver {
    
    final Audio66122 activity;
    
    public PlaylistManagerReceiver(Audio66122 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean serviceUsesPlaylist = true;
        String action = intent.getAction();
        if ("fr.lornelio.musicinstrumentalmp3.Audio66122.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // By operator precedence the test reads: no service, or a service playlist that is
            // non-null and not the old folder playlist. A service with a null playlist therefore
            // still counts as using it, and a true serviceUsesPlaylist guarantees a non-null
            // audioService below.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                serviceUsesPlaylist = false;
            }
            // Modes are read before the swap so the loaded playlist takes the persisted ones
            // rather than whatever it carried.
            RepeatMode previousRepeatMode = activity.getRepeatMode();
            PlaylistMode previousShuffleMode = activity.getPlaylistMode();
            Playlist currentPlaylist = Audio66122_PlaylistManager.getPendingPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(previousRepeatMode);
                activity.playlist.setPlaylistMode(previousShuffleMode);
                activity.mergePlaylist(activity.playlist);
                activity.refreshListView(activity.getListView());
                activity.updateModeIndicators();
                // The loaded playlist is written straight back to the shared file with its current
                // modes.
                activity.savePlaylist();
                if (serviceUsesPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                AudioService srv = activity.audioService;
                // If the service is paused on this playlist, the blinking time is restarted.
                if (srv != null && activity.isPlayingPlaylist() && srv.getState() == PlayerState.Paused) {
                    activity.startTicker();
                }
            }
        } else {
            if ("fr.lornelio.musicinstrumentalmp3.Audio66122.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the manager reports that no playlist was loaded, a fresh expansion starts
                // and shows the spinner.
                activity.expandPlaylist();
            } else {
                if ("fr.lornelio.musicinstrumentalmp3.Audio66122.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                    if (activity.audioService == null || activity.audioService.getPlaylist() != null
                            && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                        serviceUsesPlaylist = false;
                    }
                    RepeatMode previousRepeatMode = activity.getRepeatMode();
                    PlaylistMode previousShuffleMode = activity.getPlaylistMode();
                    Playlist currentPlaylist = Audio66122_PlaylistManager.getPendingPlaylist();
                    if (currentPlaylist != null) {
                        activity.playlist = currentPlaylist;
                        activity.playlist.setRepeatMode(previousRepeatMode);
                        activity.playlist.setPlaylistMode(previousShuffleMode);
                        activity.mergePlaylist(activity.playlist);
                        activity.refreshListView(activity.getListView());
                        activity.updateModeIndicators();
                        if (serviceUsesPlaylist) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.refresh();
                        }
                    }
                    // The spinner is hidden even when no pending playlist was available.
                    activity.hideRefreshSpinner();
                } else {
                    if ("fr.lornelio.musicinstrumentalmp3.Audio66122.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                        
                    } else {
                        if ("fr.lornelio.musicinstrumentalmp3.Audio66122.PlaylistManager.broadcast.ERROR".equals(action)) {
                            String statusName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS");
                            if (statusName != null) {
                                // valueOf throws IllegalArgumentException for a status name it
                                // does not know.
                                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                                switch (status) {
                                    case ERROR_EXPANDING:
                                        activity.hideRefreshSpinner();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Both ringtone actions are matched, but neither branch acts on them.
 */
public class SetRingtoneReceiver extends BroadcastReceiver {
    
    final Audio66122 activity;
    
    public SetRingtoneReceiver(Audio66122 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
            
        } else {
            if ("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR".equals(action)) {
                
            }
        }
    }
}
}
