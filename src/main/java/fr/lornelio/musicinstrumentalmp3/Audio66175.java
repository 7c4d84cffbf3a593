/*
 * Shows a fixed list of tracks defined by resource arrays, plays it through the bound
 * AudioService, and downloads or clears cached copies through AudioCacheService. onCreate either
 * builds the playlist directly or asks Audio66175_PlaylistManager to load or expand it. onStart
 * binds both services and registers three receivers, which write back into the package-visible
 * fields and call the static helpers; onStop saves, unbinds and unregisters. Most controls act on
 * the service only while isServicePlayingPlaylist holds, and otherwise act on the local playlist.
 * Shuffle and repeat modes live in a shared preferences file and are re-read on each use.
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

public class Audio66175 extends SherlockListActivity implements View.OnClickListener {
    private static boolean defaultEnabled = true;
    /**
     * Non-null exactly while registered: onStart creates and registers it, and onStop unregisters
     * it and sets it to null.
     */
    private Audio66175$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled with interruption and set to null in onStop.
     */
    private CacheRefreshTask175 loadTask;
    /**
     * Inflated when dialog 2 is created; onPrepareDialog fills it and onSaveInstanceState reads
     * its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info dialog, captured in onSaveInstanceState and restored in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the track-info dialog. A null or empty value hides its section, and all six
     * values survive recreation through the saved-instance bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched. It is set from context-menu group 6 before dialog
     * 3 opens and saved as "GettingTrackInfo", and on restore it makes onCreate load the saved
     * playlist with max age 0.
     */
    AudioItem pendingTrack;
    /**
     * Shared by all instances; onCreate asks it whether home should act as up.
     */
    private static ActionBarHelper themeManager = new ActionBarHelper();
    /**
     * The running detail fetch started by onPrepareDialog; onDestroy cancels it.
     */
    TrackInfoTask infoTask;
    /**
     * True when the resource track list has to be expanded by the playlist manager. It decides
     * whether onCreate loads a file, onStop saves, and onRestart re-syncs.
     */
    private boolean playlistExpandable;
    /**
     * One-shot request consumed by updateListAdapter, which may start index 0 and then clears it.
     */
    boolean scrollToCurrent;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * List view state captured in onSaveInstanceState or onRestoreInstanceState and applied once
     * in onResume.
     */
    private Parcelable listState;
    /**
     * The refresh menu item; null before the options menu exists or when refresh has been removed.
     */
    private MenuItem refreshItem;
    /**
     * Set when a spinner is requested before refreshItem exists, so that onCreateOptionsMenu can
     * show it later; it is also saved and restored.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether the refresh menu item is kept; onCreate sets it when the playlist is
     * expandable.
     */
    private boolean needRefresh;
    /**
     * Whether the track-info dialog is up; it is saved, restored, read by onPrepareDialog, and it
     * picks onCreate's max age.
     */
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to turn them into playlist indexes in clicks and context menus.
     */
    private int listOffset;
    /**
     * The playlist shown in the list. PlaylistManagerReceiver replaces it on load or expansion,
     * and it is compared with the service's playlist to decide where controls act.
     */
    Playlist playlist;
    AudioCacheStore pendingTask;
    /**
     * Looked up again by each updateSeekBar call and set to null in onStop.
     */
    SeekBar seekBar;
    /**
     * Found lazily by setCurrentTime; stopTicker does nothing while it is null.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeUtils.
     */
    int themeId = -1;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; the receivers
     * compare it with the no_track string.
     */
    String statusText;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single toast reused by showToast, so each new message replaces the text of the same toast.
     */
    private Toast toast = null;
    /**
     * Null until the service is connected and again after onDestroy; nearly every playback action
     * checks it first.
     */
    AudioService audioService;
    /**
     * Checked by playTrack and onStart before binding; onStop clears it.
     */
    boolean serviceBound = false;
    /**
     * Set once a bind is requested, so onStart does not bind again. onStop unbinds when this flag
     * or serviceBound is set, and clears both.
     */
    private boolean serviceStarted = false;
    boolean connected;
    /**
     * The bound cache service. While it is null, download and delete fall back to service intents,
     * and cancel and progress resets are skipped.
     */
    AudioCacheService cacheService;
    private Audio66175$AudioServiceReceiver audioReceiver;
    private Audio66175$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Feature switches: each decides whether its context-menu entry is added and whether its
     * action runs. showShareAction keeps or removes the share action in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    boolean timeShownNext = false;
    /**
     * Main-thread handler used to post track-info results and errors from onPrepareDialog.
     */
    private final Handler handler = new Handler();
    private ServiceConnection serviceConnection = new PlayerServiceConnection175(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection175(this);
    /**
     * Started while the service is paused and stopped for every other state.
     */
    Ticker ticker = new Ticker(new BlinkRunnable175(this));
    /**
     * Posted on the seek bar one second ahead while the service plays.
     */
    Runnable seekBarUpdater = new ProgressUpdater175(this);

    /**
     * Delegates to TimeFormatter, so the receivers format positions the same way updateSeekBar
     * does.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }
    
    /**
     * Builds the "listening to" text for an item: the title, then album, artist and year in
     * parentheses when any are present, then the URI for remote items. An item without a title is
     * described by its URI alone. For title "Song", no album, artist "Band" and year "1999", the
     * inner text is "Song (Band, 1999)".
     */
    private String describeTrack(AudioItem item) {
        String str1 = "";

        String track = null;
        String album = null;
        String artist = null;
        String year = null;
        boolean hasTrack = false;
        boolean hasAlbum = false;
        boolean hasArtist = false;
        boolean hasYear = false;
        // A null item yields the template filled with an empty string.
        if(item == null) 
            return getString(R.string.listening_to, str1);
        
        track = item.getTitle();
        if(track != null && track.length() > 0) {
            album = item.getAlbum();
            artist = item.getArtist();
            year = item.getYear();
            hasAlbum = album != null && album.length() > 0;
            hasArtist = artist != null && artist.length() > 0;
            hasYear = year != null && year.length() > 0;
            // The first present part follows the parenthesis directly and each later part is
            // prefixed with ", ", so no leading comma appears; album "Live" with year "2001" gives
            // "Song (Live, 2001)".
            if(hasAlbum || hasArtist || hasYear) {
                str1 = track + " (";
                if(hasAlbum) {
                    str1 = str1 + album;
                    if(hasArtist) 
                        str1 = str1 + ", " + artist;
                    
                    if(hasYear) 
                        str1 = str1 + ", " + year;
                } else if(hasArtist) {
                    str1 = str1 + artist;
                    if(hasYear) 
                        str1 = str1 + ", " + year;
                } else if(hasYear) 
                    str1 = str1 + year;
                
                str1 = str1 + ")";
            } else 
                str1 = track;
            
            // hasTrack is reused here to hold isRemote; a remote item gets a space and its URI
            // appended.
            hasTrack = item.isRemote();
            if(hasTrack) {
                if(str1.length() > 0) 
                    str1 = str1 + " ";
                
                str1 = str1 + item.getUri();
            }
        } else {
            // Without a title the URI stands alone, or the text stays empty if the URI is empty
            // too.
            track = item.getUri();
            if(track != null && track.length() > 0) 
                str1 = item.getUri();
        }
        return getString(R.string.listening_to, str1);
    }
    
    /**
     * trackIndex is a playlist index and ringtoneType a RingtoneManager type: 1 ringtone, 2 notification, 4
     * alarm. The checks run in order, and the first one that fails shows a toast and stops.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        String storageState = null;
        // Setting any sound needs mounted external storage. The toast names the kind of sound, so
        // an unsupported type throws from getRingtoneTypeName here first.
        if(!(Environment.MEDIA_MOUNTED.equals(storageState = Environment.getExternalStorageState()))) 
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        else if(playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            AudioItem item = null;
            AudioItem selectedItem = null;
            if(playlist.isValidIndex(trackIndex) == true) 
                item = playlist.getItem(trackIndex);
            
            selectedItem = item;
            // An out-of-range index arrives here as a null item. Only type 1 needs telephony, so
            // notification and alarm sounds are still allowed on devices without a phone.
            if(selectedItem == null) 
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            else if(selectedItem.getTrackType().isLiveStream()) 
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            else if(!(this.hasPhoneService()) && ringtoneType == 1) 
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            else {
                // SetRingtoneService does the work from the item, the playlist folder and the
                // type; SetRingtoneReceiver listens for its RINGTONE_SET and ERROR actions.
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_ITEM", selectedItem);
                intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                this.startService(intent);
            }
        }
    }
    /**
     * Asks the playlist manager to load the saved JSON file. maxAge is the maximum age in
     * milliseconds; 0 is passed when track info is showing or pending, 86400000 (24 hours)
     * otherwise. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66175.PlaylistManager.action.LOAD", null, this, Audio66175_PlaylistManager.class);
        // expandPlaylist and savePlaylistFile use the same file name, so load, expand and save all
        // share one file.
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", "Audio66175_playlist.json");
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }
    
    /**
     * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist, then
     * restores the scroll position. Nothing happens without a list view.
     */
    private void updateListAdapter(ListView listView) {
        if(listView != null) {
            if(this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio66175));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if(playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = null;
            if((preferences = this.getPreferences(0)) != null) {
                // Reads listIndex and listTop from the activity's own preferences, written by
                // saveListPosition on pause and before a refresh; the defaults are row 0 at offset
                // 0.
                getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
            }

            if(this.scrollToCurrent && playlist != null && this.audioService != null) {
                // playlistChanged ends up true when the two playlists match. The paused branch
                // below therefore starts index 0 only when the service is paused on some other
                // playlist.
                boolean playlistChanged = !playlist.isSamePlaylist(this.audioService.getPlaylist()) ? false : true;
                // An auto-play request from the service always starts index 0.
                if(this.audioService.isAutoPlayRequested()) {
                    this.playTrack(0);
                } else if(this.audioService.isPaused() && !playlistChanged) {
                    this.playTrack(0);
                }
                // Cleared after one pass, so later adapter refreshes do not start playback.
                this.scrollToCurrent = false;
            }
        }
    }

    static void refreshListAdapter(Audio66175 activity, ListView listView) {
        activity.updateListAdapter(listView);
    }

    /**
     * Any mode other than SHUFFLE, SEQUENTIAL included, shows the off icon; nothing changes if the
     * indicator view is absent.
     */
    private void updateShuffleIcon(PlaylistMode mode) {
        ImageView shuffle = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if(shuffle != null) {
            switch(mode) {
                case SEQUENTIAL: {
                    shuffle.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    shuffle.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    shuffle.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }
    /**
     * Applies the mode to both the local playlist and the service's playlist, updates the icon,
     * and persists the mode. message is an optional toast; null or empty shows nothing.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        SharedPreferences preference = null;
        if(this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
            // The local playlist is reshuffled every time SHUFFLE is applied, even if it was
            // already in shuffle mode.
            if(mode == PlaylistMode.SHUFFLE) {
                this.playlist.shuffle();
            }

        }

        Playlist servicePlaylist;
        if(this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if(servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if(mode == PlaylistMode.SHUFFLE) {
                // samePlaylist is true when the local playlist is null or when the service
                // playlist's order differs from it. Only then is the service copy shuffled, so a
                // copy that already matches keeps its order.
                boolean samePlaylist = this.playlist != null ? !(servicePlaylist.hasSameOrder(this.playlist)) : true;
                if(samePlaylist) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        // The "fr.lornelio.musicinstrumentalmp3.AudioActivity" preferences file and the key
        // PLAYLIST_MODE must match what getPlaylistMode reads. The value is the enum name, and it
        // is read back with valueOf.
        preference = this.getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if(preference != null) {
            SharedPreferences.Editor editor = preference.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0) {
            this.showToast(message);
        }
    }
    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; anything else shows the off icon.
     */
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView pmiRepeat = (ImageView)this.findViewById(R.id.indicator_repeat);
        if(pmiRepeat != null) {
            switch(mode) {
                case OFF: {
                    pmiRepeat.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    pmiRepeat.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    pmiRepeat.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    pmiRepeat.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }
    /**
     * Unlike setPlaylistMode, this passes the repeat mode to the service itself and to the local
     * playlist, not to the service's playlist. The name is stored under REPEAT_MODE in the shared
     * preferences file that getRepeatMode reads back with valueOf. A non-empty message is shown as
     * a toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        RepeatMode repeatMode = mode;
        if(this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if(this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }

        this.updateRepeatIcon(repeatMode);
        SharedPreferences preferences = this.getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0) {
            this.showToast(message);
        }
    }
    
    /**
     * Null or empty text is ignored. The toast is created once with empty text and then reused,
     * with its text replaced before each show.
     */
    private void showToast(String text) {
        if(text != null && text.length() > 0) {
            if(this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }
    
    /**
     * The pause button shows only when playing is true and the service is on this playlist; otherwise
     * the play button shows. Exactly one of the two is visible at a time.
     */
    private void updatePlayButtons(boolean playing) {
        boolean showPause = false;
        if(playing && this.isServicePlayingPlaylist() == true)
            showPause = true;
        else
            showPause = false;
        // The buttons are looked up lazily and cached; play is hidden exactly when pause is shown.
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if(this.playButton != null) {
            if(showPause == true)
                this.playButton.setVisibility(View.GONE);
            else
                this.playButton.setVisibility(View.VISIBLE);
        }
        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if(this.pauseButton != null) {
            if(showPause == true) 
                this.pauseButton.setVisibility(View.VISIBLE);
            else
                this.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service gives for that URI.
     */
    static boolean isTrackCached(Audio66175 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts playback of playlist index trackIndex through a service start intent.
     */
    private void playTrack(int trackIndex) {
        // The current index is set locally first, so it changes even if the method returns early
        // below.
        if(this.playlist != null) 
            this.playlist.setCurrentIndex(trackIndex);
        AudioItem pendingItem = null;
        // The adapter item serves only as a presence check; this line throws if no list adapter
        // has been set yet.
        pendingItem = ((AudioItem)this.getListAdapter().getItem(trackIndex));
        if(pendingItem == null || this.audioService == null) {
            return;
        }
        // The service receives this playlist and has auto-play turned off before the start intent
        // carrying TRACK_INDEX is sent.
        this.audioService.setPlaylist(this.playlist);
        this.audioService.refresh();
        this.audioService.setAutoPlay(false);
        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX", trackIndex);
        this.startService(intent);
        // Dropping the cached title view makes the next updateSeekBar take the title from the
        // service again.
        this.trackTitleView = null;
        // When the service is not bound, the same play intent also binds it with BIND_AUTO_CREATE;
        // otherwise the seek bar is refreshed at once.
        if(!this.serviceBound) {
            this.serviceStarted = true;
            this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            this.updateSeekBar();
        }
    }
    /**
     * Hands a freshly loaded or expanded playlist (newPlaylist) to the service while keeping its current
     * track. It does nothing when there is no service or newPlaylist is null.
     */
    static void syncServicePlaylist(Audio66175 activity, Playlist newPlaylist) {
        if(activity.audioService == null || newPlaylist == null) return;
        Playlist servicePlaylist = activity.audioService.getPlaylist();
        if(servicePlaylist != null) {
            Playlist.beginMerge();
            // When the service already holds the activity's playlist object, there is no index to
            // carry over.
            if(servicePlaylist != activity.playlist) {
                int trackIndex = -1;
                // A service playing some other playlist keeps it, because the method returns
                // before setPlaylist.
                if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                    return;
                }

                trackIndex = servicePlaylist.getCurrentIndex();
                // The service's own index is trusted only if it still points at the item the
                // service is playing. Otherwise the item is looked up in newPlaylist, first by item and
                // then by URI.
                if(!(trackIndex != -1 && AudioItem.isSame(servicePlaylist.getItem(trackIndex), activity.audioService.getCurrentItem()))) {
                    AudioItem currentTrack = null;
                    currentTrack = activity.audioService.getCurrentItem();
                    if(currentTrack != null) {
                        trackIndex = newPlaylist.indexOf(currentTrack);
                        if(trackIndex == -1) {
                            trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
                        }
                    } else {
                        trackIndex = -1;
                    }
                }

                // A failed lookup (-1) leaves newPlaylist's current index untouched.
                if(newPlaylist.isValidIndex(trackIndex)) {
                    newPlaylist.setCurrentIndex(trackIndex);
                }
            }

            // The player state is copied to newPlaylist whenever the service already had a
            // playlist, whether or not it is the same object.
            newPlaylist.setPlayerState(activity.audioService.getState());
        }

        // This always runs when the service has no playlist. In that case newPlaylist is adopted with no
        // index or state copied.
        activity.audioService.setPlaylist(newPlaylist);
        activity.audioService.refresh();
    }
    
    static void showPlayingState(Audio66175 activity, boolean playing) {
        activity.updatePlayButtons(playing);
    }
    
    /**
     * Looks up the total-time view once and reuses it; a missing view leaves the text unset.
     */
    private void setTotalTime(String time) {
        if(this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if(this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }
    }

    /**
     * Maps the RingtoneManager types 1, 2 and 4 to their display names; any other value throws
     * IllegalArgumentException. Context-menu groups 1, 2 and 3 pass types 1, 2 and 4.
     */
    private String getRingtoneTypeName(int type) {
        String str =  "";
        switch(type) {
            case 1: {
                str = getString(R.string.ringtone);
                break;
            }
            case 2: {
                str = getString(R.string.notification_sound);
                break;
            }
            case 4: {
                str = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return str;
    }
    
    /**
     * Same lazy lookup as setTotalTime; stopTicker does nothing until this method has found the
     * view.
     */
    private void setCurrentTime(String time) {
        if(this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if(this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * Clears pendingTrack for callers outside the class and returns null.
     */
    static AudioItem clearTrackInfoItem(Audio66175 activity) {
        activity.pendingTrack = null;
        return null;
    }

    /**
     * statusText is updated before the view lookup, so the text is kept for the saved state and
     * the receivers even when the title view is missing.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if(this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if(this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Resets the saved scroll offset of the track-info dialog and returns 0.
     */
    static int resetTrackInfoScroll(Audio66175 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Builds a playlist shell without tracks that carries the name, the current modes and the
     * owner, and places it in the manager's static slot. The EXPAND intent then gives the manager
     * the four resource arrays and the shared file name, with SAVE_AFTER_EXPANDING set. The
     * spinner stays up until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * status.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66175.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio66175_PlaylistManager.class);
        Playlist pm = new PlaylistExpander(this).setName("Audio66175/playlist_481261_511117_66175").setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if(pm != null) {
            Audio66175_PlaylistManager.setPlaylist(pm);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio66175_track_files);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio66175_track_titles);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio66175_track_descriptions);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio66175_track_types);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", "Audio66175_playlist.json");
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        } else {
            // If the builder returns null, the list is refreshed with whatever playlist is already
            // there.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateListAdapter(this.getListView());
        }
    }
    /**
     * Clears infoTask and returns null.
     */
    static TrackInfoTask clearTrackInfoTask(Audio66175 activity) {
        activity.infoTask = null;
        return null;
    }
    /**
     * Reads REPEAT_MODE from the shared preferences file, defaulting to OFF; valueOf throws if the
     * stored name is not a RepeatMode. The playlist, service and OFF fallbacks apply only when no
     * preferences object or no value comes back.
     */
    final RepeatMode getRepeatMode() {
        SharedPreferences preferences = null;
        RepeatMode repeatMode = null;
        preferences = this.getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if(preferences != null) {
            repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if(repeatMode == null) {
            if(this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            } else if(this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }
    /**
     * Works like getRepeatMode, reading PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlaylistMode getPlaylistMode() {
        SharedPreferences preferences = null;
        PlaylistMode playlistMode = null;
        preferences = this.getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if(preferences != null) {
            playlistMode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if(playlistMode == null) {
            if(this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            } else if(this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }
    
    /**
     * Records the first visible row and its top pixel offset, so setSelectionFromTop can return
     * there later. A row partly scrolled off has a negative offset: row 5 with 20 px hidden stores
     * 5 and -20. When a playlist exists, its player state name and current index are stored too.
     */
    private void saveListPosition() {
        int listIndex = 0;
        int _listTop = 0;
        View scrollView = null;
        SharedPreferences preferences = null;
        listIndex = this.getListView().getFirstVisiblePosition();
        scrollView = this.getListView().getChildAt(0);

        if(scrollView != null) {
            _listTop = scrollView.getTop();
        }
        if((preferences = this.getPreferences(0)) != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", _listTop);
                if(this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    static void showCurrentTime(Audio66175 activity, String time) {
        activity.setCurrentTime(time);
    }
    /**
     * False when the service or the local playlist is missing; otherwise isSamePlaylist decides.
     */
    final boolean isServicePlayingPlaylist() {
        return (this.audioService == null || this.playlist == null) ? false : ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) ? true : false);
    }

    /**
     * Does nothing until the current-time view has been found; after stopping the ticker, it
     * leaves the view visible.
     */
    static void stopTicker(Audio66175 activity) {
        if(activity.ticker != null && activity.currentTimeView != null) {
            activity.ticker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes a phone when no TelephonyManager is returned; PHONE_TYPE_NONE marks a device without
     * voice telephony.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        boolean hasPhoneService = true;
        if(tm != null) {
            hasPhoneService = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return hasPhoneService;
    }
    /**
     * Picks the share text in order. First comes the service's now-playing text when it is neither
     * empty nor no_track, plus the URI of a remote current item. Otherwise the local playlist's
     * current item is described through describeTrack. If the text is still empty, the app title
     * is used. The result is a plain-text SEND intent.
     */
    private Intent createShareIntent() {
        boolean playingVideo = false;
        String title = null;
        AudioItem serviceSelectedTrack = null;
        boolean hasTitle = false;

        String nowPlaying = "";
        if(this.audioService != null && this.audioService.hasTrack()) {
            title = this.audioService.getNowPlayingText();
            hasTitle = title != null && title.length() > 0 && !title.equals(getString(R.string.no_track));
            if(hasTitle) {
                nowPlaying = getString(R.string.listening_to, title);
            }
            serviceSelectedTrack = this.audioService.getCurrentItem();
            if(serviceSelectedTrack != null) {
                playingVideo = serviceSelectedTrack.isRemote();
                if(playingVideo) {
                    if(nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += serviceSelectedTrack.getUri();
                }
            }
        } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            nowPlaying = this.describeTrack(this.playlist.getCurrentItem());
        }
        // For example, a service track whose text is no_track and whose item is not remote leaves
        // nowPlaying empty, so the app title is used.
        if(nowPlaying.length() == 0) {
            int themeId = this.themeId;
            nowPlaying = getString(R.string.listening_to, ThemeUtils.getAppTitle(this, themeId));
        }

        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", nowPlaying);
        return shareIntent;
    }
    
    
    /**
     * With the menu item present, the spinner is shown at once; otherwise the request is parked in
     * refreshInProgress for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if(this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
        } else {
            this.refreshInProgress = true;
        }
    }
    
    /**
     * Finds the seek bar if needed and resets both the bar and the elapsed time to zero.
     */
    static void resetProgress(Audio66175 activity) {
        if(activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if(activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }
    /**
     * Always clears the parked request, whether or not a menu item exists.
     */
    final void hideRefreshProgress() {
        if(this.refreshItem != null) 
            this.refreshItem.setActionView(((View)null));
        
        this.refreshInProgress = false;
    }
    /**
     * Refreshes the player area from the service. The seek bar is disabled unless the service
     * plays this playlist. With a track loaded, the bar's max is the service duration and its
     * progress and elapsed time follow the position; a position or duration of -1 shows "0:00".
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if(this.seekBar != null) {
            if(this.audioService == null || !this.isServicePlayingPlaylist()) {
                this.seekBar.setEnabled(false);
            } else {
                this.seekBar.setEnabled(true);
                if(this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // Fills the title only when the view cache has been dropped, as playTrack and
                    // onStop do.
                    if(this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int currentTime = this.audioService.getPosition();
                    if(currentTime != -1) {
                        this.seekBar.setProgress(currentTime);
                        this.setCurrentTime(TimeFormatter.format(currentTime));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    int totalTime = this.audioService.getDuration();
                    if(totalTime != -1) {
                        this.setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        this.setTotalTime("0:00");
                    }
                    // Removing the pending updater first keeps at most one queued, one second
                    // ahead.
                    if(this.audioService.isPlaying()) {
                        this.seekBar.removeCallbacks(this.seekBarUpdater);
                        this.seekBar.postDelayed(this.seekBarUpdater, 1000);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // A new seek listener is attached on each call, along with the play and pause
                // button state.
                this.seekBar.setOnSeekBarChangeListener(new PlayerSeekListener175(this));
                this.updatePlayButtons(this.audioService.isPlaying());
            }
        }
    }
    /**
     * The playlist travels through the manager's static slot, which is set before the SAVE intent;
     * the intent itself carries only the file name.
     */
    final void savePlaylistFile() {
        Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66175.PlaylistManager.action.SAVE", null, this, Audio66175_PlaylistManager.class);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", "Audio66175_playlist.json");
        Audio66175_PlaylistManager.setPlaylist(this.playlist);
        this.startService(intent);
    }
    static void startTicker(Audio66175 activity) {
        if(activity.ticker != null) {
            activity.ticker.start();
        }
    }
    
    /**
     * The icons follow the stored preferences, not the playlist's own modes.
     */
    static void refreshModeIndicators(Audio66175 activity) {
        activity.updateShuffleIcon(activity.getPlaylistMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }
    /**
     * Static helpers that reach private members for callers outside this class.
     */
    static void playFirstTrack(Audio66175 activity) {
        activity.playTrack(0);
    }
    /**
     * Each of these clears a field and returns the cleared value.
     */
    static boolean clearPlaylistPending(Audio66175 activity) {
        activity.scrollToCurrent = false;
        return false;
    }
    static AudioCacheStore clearListAdapter(Audio66175 activity) {
        activity.pendingTask = null;
        return null;
    }
        
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * ActivityTracker is told before the default back handling runs.
     */
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View view) {
        // Dispatches the player controls and the two indicator boxes by view id; a null view is
        // ignored.
        if(view != null) {
            RepeatMode repeatMode = null;
            int id = view.getId();
            if(id == R.id.play) {
                if(this.audioService != null) {
                    // Play hands the current playlist to the service and starts at the playlist's
                    // current index, or at 0 without a playlist; PLAYER_TYPE is always 0.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent =  new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int trackIndex = playlist != null ? this.playlist.getCurrentIndex() : 0;
                    intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                }
            } else if(id == R.id.pause) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.stop) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.prev) {
                // When the service is on this playlist, previous and next go to the service;
                // otherwise only the local current index moves and the list is redrawn.
                if(this.isServicePlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) 
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.next) {
                if(this.isServicePlayingPlaylist()) 
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                else if(this.playlist != null) {
                    this.playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.indicator_shuffle_box) {
                PlaylistMode playlistMode = this.getPlaylistMode();
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from the stored mode.
                if(playlistMode == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if(id == R.id.indicator_repeat_box) {
                repeatMode = this.getRepeatMode();
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // for each step.
                switch(repeatMode) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Item ids hold the list row and group ids pick the action. Groups: 1 ringtone, 2
     * notification, 3 alarm, 4 share, 6 track info, 11 and 12 download, 13 cancel download, 14 and
     * 15 play, 16 pause, 17 stop, 18 reset progress, 19 delete cached copy. Id -1 and unknown
     * groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        if(index == -1) 
            return super.onContextItemSelected(item);

        handled = true;
        // menu item ids hold the list position; the list offset gives the playlist index
        index += this.listOffset;
        switch(item.getGroupId()) {
            case 13: {
                // Cancelling needs a bound cache service; unlike download and delete, it has no
                // intent fallback.
                if(this.playlist != null && this.cacheService != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    if(selectedItem != null) {
                        this.cacheService.cancelDownload(selectedItem.getUri());
                    }
                }
                break;
            }
            case 11: {
                if(this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    // Non-downloadable items and live streams are skipped. With the cache service
                    // bound, the call goes straight to it; otherwise a DOWNLOAD intent starts the
                    // service with AUTOPLAY true. Group 12 below does the same with AUTOPLAY
                    // false.
                    if(selectedItem != null && selectedItem.isDownloadable() == true && !selectedItem.getTrackType().isLiveStream()) {
                        if(this.cacheService != null) {
                            this.cacheService.download(selectedItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", true);
                            this.startService(intent);
                        }
                    }
                }
                break;
            }
            case 6: {
                if(this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    if(selectedItem != null) {
                        selectedItem.getTrackType().isLiveStream();
                        // Dialog 3 is the progress dialog, and its onPrepareDialog starts the
                        // detail fetch for pendingTrack.
                        this.pendingTrack = selectedItem;
                        this.showDialog(3);
                    }
                }
                break;
            }
            case 19: {
                if(this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    if(selectedItem != null) {
                        if(this.cacheService != null) {
                            // Delete likewise falls back to a DELETE intent when the cache service
                            // is not bound.
                            this.cacheService.deleteCache(selectedItem.getUri());
                        } else {
                            Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", selectedItem.getUri());
                            this.startService(intent);
                        }
                    }
                }
                break;
            }
            case 12: {
                if(this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    if(selectedItem != null && selectedItem.isDownloadable() == true && !selectedItem.getTrackType().isLiveStream()) {
                        if(this.cacheService != null) {
                            this.cacheService.download(selectedItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                }
                break;
            }
            case 2: {
                if(this.notificationEnabled) {
                    this.setAsSound(index, 2);
                }
                break;
            }
            case 17: {
                if(this.audioService != null) {
                    // Stop and pause act only when the row is the current track of the playlist
                    // the service holds.
                    if(this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
                        if(this.playlist.isCurrentIndex(index)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                    }
                }
                break;
            }
            case 16: {
                if(this.audioService != null) {
                    if(this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
                        if(this.playlist.isCurrentIndex(index)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                    }
                }
                break;
            }
            case 15: {
                this.playTrack(index);
                break;
            }
            case 14: {
                this.playTrack(index);
                break;
            }
            case 18: {
                boolean updated = false;
                // Rewinds a track. The current track of the service's playlist is sought to 0 and
                // its stored cache progress is zeroed. Any other track only has its cache progress
                // zeroed, and only when the cache service is bound. Rows are redrawn only if
                // something changed.
                if(this.audioService != null && this.playlist != null) {
                    updated = false;
                    if(this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
                        boolean samePosition = playlist.isCurrentIndex(index);
                        if(samePosition) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if(this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getUri(index), 0);
                            }
                            updated = true;
                        } else if(this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getUri(index), 0);
                            updated = true;
                        }
                    } else if(this.cacheService != null) {
                        this.cacheService.setProgress(this.playlist.getUri(index), 0);
                        updated = true;
                    }
                    if(updated) {
                        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 1: {
                if(this.ringtoneEnabled) this.setAsSound(index, 1);
                break;
            }
            case 4: {
                if(this.shareEnabled) {
                    Intent shareIntent = null;
                    if(this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(index);
                        if(selectedItem != null) {
                            String message = this.describeTrack(selectedItem);
                            // Falls back to the app title if describeTrack produced empty text.
                            if(message.length() == 0) {
                                int themeId = this.themeId;
                                message = this.getString(R.string.listening_to, ThemeUtils.getAppTitle(this, themeId));
                            }
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if(shareIntent != null) {
                        this.startActivity(shareIntent);
                    }
                }
                break;
            }
            case 3: {
                if(this.alarmEnabled) {
                    // Group 3 maps to type 4, the alarm sound.
                    this.setAsSound(index, 4);
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        return handled;
    }
    
    /**
     * Sets up the layout, the controls, the theme and the list, restores saved state, and then
     * either builds the playlist or starts loading it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub controls = (ViewStub)this.findViewById(R.id.music_controls);
        if(controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
            controls.setInflatedId(-1);
            View controlsRoot = null;
            controlsRoot = controls.inflate();
            if(controlsRoot == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView trackText = (TextView) controlsRoot.findViewById(R.id.track_title);
                if(trackText != null) {
                    // An unparsable colour leaves the default text colour.
                    try {
                        trackText.setTextColor(ColorParser.parseColor("#ffffff"));
                    } catch(IllegalArgumentException e) {
                        ;
                    }
                }
            }
        }

        // Button lookups are cached in fields, which updatePlayButtons reuses.
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = null;
        prevButton = (ImageButton)this.findViewById(R.id.prev);
        if(prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = null;
        nextButton = (ImageButton)this.findViewById(R.id.next);
        if(nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View v = this.findViewById(R.id.indicator_shuffle_box);
        if(v != null) {
            v.setOnClickListener(this);
        }

        v = this.findViewById(R.id.indicator_repeat_box);
        if(v != null) {
            v.setOnClickListener(this);
        }

        // The theme is resolved once per instance.
        if(this.themeId == -1) {
            this.themeId = ThemeUtils.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            ThemeUtils.setupActionBar(actionBar, false, themeManager.shouldUseHomeAsUp(this, "classic"));
            int themeId = this.themeId;
            ThemeUtils.updateActionBar(actionBar, themeId);
        }

        ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if(this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio66175_background_image);
        }
        boolean showedTrackInfo = false;
        boolean pendingTrackInfo = false;

        // Restores what onSaveInstanceState stored under the same keys; a pending track means a
        // detail fetch was under way.
        if(savedInstanceState != null) {
            showedTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showedTrackInfo;
            this.pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            pendingTrackInfo = this.pendingTrack != null;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");

            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        this.scrollToCurrent = false;
        // When no load is in progress, an expandable playlist (judged from the track types and
        // files arrays) is loaded from the saved file. The max age is 0 while track info is
        // showing or pending and 24 hours otherwise. A plain playlist is built straight from the
        // four resource arrays.
        if(!Audio66175_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio66175_track_types, R.array.Audio66175_track_files);
            if(this.playlistExpandable) {
                this.needRefresh = true;
                long maxAge = 0;
                if(!this.showingTrackInfo && !pendingTrackInfo) {
                    maxAge = 86400000;
                }
                this.loadPlaylist(maxAge);
            } else {
                this.playlist = new PlaylistExpander(this).setName("Audio66175/playlist_481261_511117_66175")
                        .addTracks(this, R.array.Audio66175_track_files, R.array.Audio66175_track_titles, R.array.Audio66175_track_descriptions, R.array.Audio66175_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(this.getPlaylistMode())
                        .setRepeatMode(this.getRepeatMode())
                        .setOwner(this.getClass().getName())
                        .build();
                this.updateListAdapter(listView);
            }
        } else {
            // A load is already running, so nothing new is requested and the activity waits for
            // PlaylistManagerReceiver; the spinner is shown again if the manager is expanding.
            if(savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio66175_track_types, R.array.Audio66175_track_files);
                this.needRefresh = this.playlistExpandable;
            }
            if(Audio66175_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // 3 is AudioManager.STREAM_MUSIC, so the volume keys control music volume on this screen.
        this.setVolumeControlStream(3);
        ActivityTracker.onCreate(this);
        Analytics.init(this);
        Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
            this.lastRotation = display.getRotation();
        }
    }
    
    /**
     * Builds the row menu only for a valid playlist index. Each item id is the adapter position,
     * not the playlist index, and onContextItemSelected adds listOffset back; the group id selects
     * the action. The ringtone entry also needs telephony.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        int id = 0;
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast assumes the menu came from the list view, the only view onCreate registers.
        AdapterView.AdapterContextMenuInfo advMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        id = advMenuInfo.position + this.listOffset;
        if(this.playlist != null && this.playlist.isValidIndex(id)) {
            AudioItem selectedItem = this.playlist.getItem(id);
            if(selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, advMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(this.ringtoneEnabled && this.hasPhoneService()) {
                menu.add(1, advMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }

            if(this.notificationEnabled) {
                menu.add(2, advMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if(this.alarmEnabled) {
                menu.add(3, advMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(this.shareEnabled) {
                menu.add(4, advMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Dialog 0 is the about box. Dialog 2 is the track-info dialog, whose view is kept in
     * trackInfoView for onPrepareDialog. Dialog 3 is an indeterminate progress dialog shown while
     * details are fetched.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case 0: {
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(
                        android.R.string.ok, 
                        new OkDismissListener175(this)).setOnCancelListener(new CancelDismissListener175(this)).create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener175(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if(this.showShareAction) {
            MenuItem item = null;
            item = menu.findItem(R.id.share);
            if(item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if(provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built now, so it reflects the track playing when the
                    // menu is created.
                    provider.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefresh is set, and a spinner request parked
        // earlier is applied now that the item exists.
        if(this.needRefresh) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if(this.refreshInProgress) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels any detail fetch, forgets the pending item and the service, and releases the
     * background image drawables.
     */
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if(this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingTrack = null;
        this.audioService = null;
        if(this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }
    
    /**
     * Starts the clicked row after adding listOffset; a negative index is skipped.
     */
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int listItemIndex = position + this.listOffset;
        if(listItemIndex >= 0) {
            this.playTrack(listItemIndex);
        }

        super.onListItemClick(listView, view, position, id);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch(id) {
            // Shows the no_current_track toast and reports the item as handled.
            case R.id.goto_current_track: {
                if(this.playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                // Repeat entries need a playlist; without one they stay unhandled and go on to
                // ThemeUtils and the superclass.
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.shuffle_mode_off: {
                // handled stays false for the shuffle entries, so they are also offered to
                // ThemeUtils.handleOptionsItem and the superclass.
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first, so updateListAdapter can restore it after
                // expansion.
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.stop: {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
        }
        // Stops at the first handler that returns true.
        return handled || ThemeUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    /**
     * Stores the list position and the playlist state in the activity preferences each time the
     * screen is left.
     */
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        this.saveListPosition();
        this.retainingInstance = false;
    }
    /**
     * Fills dialog 2 from the saved track-info texts, or starts the detail fetch for dialog 3.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            if(this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = null;
                View separator = null;
                ScrollView scrollView = null;
                // The title falls back to track_has_no_title. Each later section hides its
                // heading, line and text together when its value is null or empty.
                textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(textView != null) {
                    if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                separator = this.trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(artistHeading != null) 
                        artistHeading.setVisibility(View.VISIBLE);
                    
                    if(separator != null) 
                        separator.setVisibility(View.VISIBLE);
                    
                    if(textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null) 
                        artistHeading.setVisibility(View.GONE);
                    
                    if(separator != null) 
                        separator.setVisibility(View.GONE);
                    
                    if(textView != null) 
                        textView.setVisibility(View.GONE);
                    
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                separator = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(albumHeading != null) 
                        albumHeading.setVisibility(View.VISIBLE);
                    
                    if(separator != null) 
                        separator.setVisibility(View.VISIBLE);
                    
                    if(textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(albumHeading != null) 
                        albumHeading.setVisibility(View.GONE);
                    
                    if(separator != null) 
                        separator.setVisibility(View.GONE);
                    
                    if(textView != null) 
                        textView.setVisibility(View.GONE);
                    
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                separator = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(yearHeading != null) 
                        yearHeading.setVisibility(View.VISIBLE);
                    
                    if(separator != null) 
                        separator.setVisibility(View.VISIBLE);
                    
                    if(textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(yearHeading != null) 
                        yearHeading.setVisibility(View.GONE);
                    
                    if(separator != null) 
                        separator.setVisibility(View.GONE);
                    
                    if(textView != null) 
                        textView.setVisibility(View.GONE);
                    
                }
                View streamHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                separator = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(streamHeading != null) 
                        streamHeading.setVisibility(View.VISIBLE);
                    
                    if(separator != null) 
                        separator.setVisibility(View.VISIBLE);
                    
                    if(textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(streamHeading != null) 
                        streamHeading.setVisibility(View.GONE);
                    
                    if(separator != null) 
                        separator.setVisibility(View.GONE);
                    
                    if(textView != null) 
                        textView.setVisibility(View.GONE);
                    
                }
                View descHeading = this.trackInfoView.findViewById(R.id.description_heading);
                separator = this.trackInfoView.findViewById(R.id.description_line);
                TextView trackDesc = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(descHeading != null) 
                        descHeading.setVisibility(View.VISIBLE);
                    
                    if(separator != null) 
                        separator.setVisibility(View.VISIBLE);
                    
                    if(trackDesc != null) {
                        trackDesc.setText(this.trackInfoDescription);
                        trackDesc.setVisibility(View.VISIBLE);
                        scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            // Posted to the scroll view, so the saved scroll is applied after this
                            // pass, once the description text is set.
                            scrollView.post(new ScrollToRunnable175(this, scrollView));
                        }
                    }
                } else {
                    if(descHeading != null) 
                        descHeading.setVisibility(View.GONE);
                    
                    if(separator != null) 
                        separator.setVisibility(View.GONE);
                    
                    if(trackDesc != null) 
                        trackDesc.setVisibility(View.GONE);
                    
                }
            }
        } else if(id == 3) {
            AudioItem selectedTrack = this.pendingTrack;
            if(selectedTrack != null) {
                // Live streams use StreamInfoTask, assets hand an AssetFileDescriptor to
                // MetadataLoader, and every other item goes to NetworkInfoTask with its URI.
                if(selectedTrack.getTrackType().isLiveStream()) {
                    this.pendingTrack = selectedTrack;
                    MetadataCallback175 setInfoTask = new MetadataCallback175(this, selectedTrack);
                    StreamInfoTask streamInfoTask = new StreamInfoTask(setInfoTask);
                    this.infoTask = streamInfoTask;
                    streamInfoTask.execute(new String[] { selectedTrack.getUri() });
                } else {
                    this.pendingTrack = selectedTrack;
                    TrackInfoCallback175 _setInfoTask = new TrackInfoCallback175(this, selectedTrack);
                    String filePath = null;
                    if(selectedTrack.isAsset()) {
                        MetadataLoader _fileInfoTask = new MetadataLoader(_setInfoTask);
                        this.infoTask = _fileInfoTask;
                        try {
                            filePath = selectedTrack.getUri();
                            String playlistPath = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder is prefixed, so folder "tracks" with URI
                            // "a.mp3" opens "tracks/a.mp3".
                            if(playlistPath != null && !("").equals(playlistPath)) {
                                filePath = playlistPath + "/" + filePath;
                            }
                            _fileInfoTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(filePath) });
                        } catch(IOException e) {
                            // If the asset cannot be opened, the fetch is dropped and
                            // ShowInfoRunnable175 is posted with the item.
                            e.printStackTrace();
                            this.infoTask = null;
                            this.pendingTrack = null;
                            if(this.handler != null) {
                                this.handler.post(new ShowInfoRunnable175(this, selectedTrack));
                            }
                        }
                    } else {
                        NetworkInfoTask _streamInfoTask = new NetworkInfoTask(_setInfoTask);
                        this.infoTask = _streamInfoTask;
                        _streamInfoTask.execute(new String[] { selectedTrack.getUri() });
                    }
                }
            } else if(this.handler != null) {
                // Dialog 3 without a pending item posts TrackInfoErrorRunnable175 instead.
                this.handler.post(new TrackInfoErrorRunnable175(this));
            }
        }
    }
    
    /**
     * Checks the submenu entries that match the stored modes. Any shuffle mode other than
     * SEQUENTIAL checks "on", and an unknown repeat mode checks "off".
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        PlaylistMode shuffleMode = null;
        RepeatMode repeatMode = null;
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if(shuffleItem != null) {
            SubMenu submenu = shuffleItem.getSubMenu();
            if(submenu != null) {
                shuffleMode = this.getPlaylistMode();
                MenuItem localItem = null;
                if(shuffleMode == PlaylistMode.SEQUENTIAL) {
                    localItem = submenu.findItem(R.id.shuffle_mode_off);
                } else {
                    localItem = submenu.findItem(R.id.shuffle_mode_on);
                }
                if(localItem != null) 
                    localItem.setChecked(true);
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if(repeatItem != null) {
            SubMenu submenu = repeatItem.getSubMenu();
            if(submenu != null) {
                repeatMode = this.getRepeatMode();
                int itemId = 0;
                switch(repeatMode) {
                    case OFF: {
                        itemId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        itemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        itemId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        itemId = R.id.repeat_mode_off;
                        break;
                    }
                }
                MenuItem localItem = null;
                localItem = submenu.findItem(itemId);
                if(localItem != null) 
                    localItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * For an expandable playlist, re-syncs with the manager's last status: EXPANDED expands again,
     * SAVED reloads the file with a 24-hour max age, and other statuses do nothing.
     */
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus pm = Audio66175_PlaylistManager.loadStatus(this);
            if(pm == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if(pm ==  PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000);
            }
        }
    }
    
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }
    
    /**
     * Applies the list state kept from onSaveInstanceState or onRestoreInstanceState once, then
     * drops it.
     */
    protected void onResume() {
        super.onResume();
        if(this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityTracker.onResume(this);
    }
    
    /**
     * Marks a configuration change; onPause clears the flag.
     */
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Stores the list state and the track-info, status and refresh fields under the keys onCreate
     * reads. The dialog scroll is read fresh only while the dialog is showing.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if(this.pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrack);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if(this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        outState.putBoolean("NeedRefreshAction", this.needRefresh);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }
    
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBar actionBar = this.getSupportActionBar();
        ThemeUtils.updateActionBar(actionBar, this.themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);
        // Binding happens once per start cycle, since onStop clears both flags. Flag 1 is
        // Context.BIND_AUTO_CREATE, so the player service is created if needed, and the cache
        // service is bound the same way.
        if(!this.serviceBound) {
            if(this.serviceStarted) {
            } else {
                this.serviceStarted = true;
                Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.audio.action.START", 
                        null, 
                        this, 
                        AudioService.class);
                intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
                this.bindService(intent, 
                        this.serviceConnection, 
                        1);
                this.bindService(new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Each receiver is created and registered only if absent, which matches the unregistering
        // in onStop.
        if(this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Audio66175$AudioServiceReceiver(this);
            if(this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, filter);
            }
        }
        if(this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");

            this.ringtoneReceiver = new Audio66175$SetRingtoneReceiver(this);
            if(this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if(this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "fr.lornelio.musicinstrumentalmp3.Audio66175.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66175.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66175.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66175.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Audio66175$PlaylistManagerReceiver(this);
            if(this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }
        // Brings the player area up to date with whatever the service already holds.
        this.updateSeekBar();
    }
    
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving.
        if(playlistExpandable == true && !Audio66175_PlaylistManager.isSaving(this)) {
            this.savePlaylistFile();
        }

        if(this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        // Both connections are released together, and both flags are cleared so the next onStart
        // binds again.
        if(this.serviceBound || this.serviceStarted) {
            this.unbindService(this.serviceConnection);
            this.unbindService(this.cacheConnection);
            this.serviceBound = false;
            this.serviceStarted = false;
        }
        if(this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if(this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if(this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Cached views are dropped and pending seek-bar updates are removed, so nothing runs on
        // them while the activity is stopped; the spinner is hidden too.
        this.trackTitleView = null;
        if(this.seekBar != null) {
            this.seekBar.removeCallbacks(this.seekBarUpdater);
        }
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityTracker.onStop(this);
    }
    
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
