/*
 * Hosts the track list screen for a fixed set of audio tracks. It builds or loads the playlist,
 * binds to the playback and cache services, and mirrors playback on a seek bar, time labels,
 * play/pause buttons and shuffle/repeat indicators. onCreate either asks the playlist manager
 * service for an expandable playlist, which that manager's broadcast receiver later installs, or
 * builds the playlist straight from resource arrays. onStart binds both services and registers
 * three receivers, and onStop saves, unbinds and unregisters them, so service-dependent paths
 * check audioService for null first. Playback commands go to the service as intents, and shuffle
 * and repeat choices are stored in shared preferences and read back from there.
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
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

public class Audio66126 extends SherlockListActivity implements View.OnClickListener {
    /**
     * This is true when the track resources can be expanded by the playlist manager. It decides
     * between loading through the manager and building locally, and it gates the save in onStop
     * and the reload in onRestart.
     */
    private boolean playlistExpandable;
    private Audio66126$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Holds the list scroll state read in onRestoreInstanceState. onResume applies it once and
     * then clears it.
     */
    private Parcelable listState;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is set for
     * expandable playlists and saved across recreation.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner is requested before the menu exists. onCreateOptionsMenu shows the
     * spinner once the refresh item is found, and hideRefreshProgress clears the flag.
     */
    private boolean startProgressWhenReady;
    /**
     * The track-info dialog's scroll offset, captured in onSaveInstanceState while the dialog
     * shows and restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The track-info fields shown by dialog 2 are saved and restored with the instance state. A
     * null or empty field hides its heading, line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Records whether the info dialog is open. Restoring with it set makes onCreate load a fresh
     * playlist (max age 0).
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched. The context menu sets it before showDialog(3), and
     * onPrepareDialog reads it to choose a loader.
     */
    AudioItem infoItem;
    /**
     * The running info fetch started by onPrepareDialog, which onDestroy cancels.
     */
    TrackInfoTask infoLoadTask;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask2 infoTask;
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingInstance;
    /**
     * Added to adapter positions to turn them into playlist indexes, in the context menu and in
     * list clicks.
     */
    private int listOffset;
    Playlist playlist;
    PlaylistAdapter listAdapter;
    private static boolean visibleOnStart = true;
    /**
     * When true, the next updateList that finds both a playlist and a service may start track 0,
     * and that check then clears it. onCreate resets it to false.
     */
    boolean pendingListRefresh;
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitle;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle. It is saved across recreation, and the receivers compare
     * it with the no-track string.
     */
    String statusText;
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeUtils, and it picks the action bar
     * styling and app title.
     */
    int themeIndex = -1;
    private static ActionBarHelper themeHelper = new ActionBarHelper();
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * The bound playback service. It is null before assignment and after onDestroy, so callers
     * check it first.
     */
    AudioService audioService;
    /**
     * bound and bindRequested together stop onStart from binding twice, and onStop unbinds when
     * either is set.
     */
    boolean bound = false;
    private boolean bindRequested = false;
    private Audio66126$AudioServiceReceiver audioServiceReceiver;
    private Audio66126$SetRingtoneReceiver ringtoneReceiver;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean timeShownNext = false;
    /**
     * Posts the track-info fallback and error tasks from onPrepareDialog to the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;
    private ServiceConnection serviceConnection = new PlayerServiceConnection(this);
    private ServiceConnection playlistConnection = new CacheServiceConnection2(this);
    /**
     * Drives the blinking current-time label; startTicker starts it, and stopTicker stops it and
     * leaves the label visible.
     */
    Ticker ticker = new Ticker(new BlinkRunnable2(this));
    /**
     * Posted on the seek bar one second after refreshPlaybackUi while playing, and removed again
     * in onStop.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable(this);
    boolean cacheBound;
    /**
     * The bound cache service, when set. Without it, download and delete requests go out as
     * intents to AudioCacheService instead.
     */
    AudioCacheService cacheService;

    /**
     * Formats a position for the time labels; the service receiver uses it for position
     * broadcasts.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Builds share text from the title, then album, artist and genre in parentheses separated by
     * commas, then the URI for a remote item. Example: title "Song", no album, artist "A" and
     * genre "G" give "Song (A, G)". A missing title falls back to the URI alone, and a null item
     * gives an empty core.
     */
    private String getListeningText(AudioItem ai) {
        String listeningText;
        if (ai != null) {
            listeningText = ai.getTitle();
            if (listeningText != null && listeningText.length() > 0) {
                String album = ai.getAlbum();
                String artist = ai.getArtist();
                String genre = ai.getGenre();
                boolean useAlbum = album != null && album.length() > 0;
                boolean useArtist = artist != null && artist.length() > 0;
                boolean useGenre = genre != null && genre.length() > 0;
                if (useAlbum || useArtist || useGenre) {
                    listeningText = listeningText + " (";
                    if (useAlbum) {
                        listeningText = listeningText + album;
                        if (useArtist) {
                            listeningText = listeningText + ", " + artist;
                        }

                        if (useGenre) {
                            listeningText = listeningText + ", " + genre;
                        }
                    } else if (useArtist) {
                        listeningText = listeningText + artist;
                        if (useGenre) {
                            listeningText = listeningText + ", " + genre;
                        }
                    } else if (useGenre) {
                        listeningText = listeningText + genre;
                    }

                    listeningText = listeningText + ")";
                }

                // In this branch the title is non-empty, so a space always separates it from the
                // URI.
                if (ai.isRemote()) {
                    if (listeningText.length() > 0) {
                        listeningText = listeningText + " ";
                    }

                    listeningText = listeningText + ai.getUri();
                }
            } else {
                // With no title, the URI stands alone, or an empty string when the URI is missing
                // as well.
                String source = ai.getUri();
                if (source != null && source.length() > 0) {
                    listeningText = ai.getUri();
                } else {
                    listeningText = "";
                }
            }
        } else {
            listeningText = "";
        }

        // The assembled text fills the listening_to format, so the caller gets the wrapped string,
        // not the bare core.
        return this.getString(R.string.listening_to, listeningText);
    }

    /**
     * Checks, in this order, that external storage is mounted, that a playlist exists, that the
     * index yields an item, that the item is not a live stream, and that a ringtone (type 1) has
     * telephony. It then passes the item, the playlist folder and the type to SetRingtoneService.
     * Each failed check shows a long toast instead, and the storage and live-stream toasts name
     * the type through getRingtoneTypeName.
     */
    private void setTrackAs(int trackIndex, int type) {
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        } else if (this.playlist != null) {
            AudioItem ai = null;
            if (this.playlist.isValidIndex(trackIndex)) {
                ai = this.playlist.getItem(trackIndex);
            }

            if (ai != null) {
                if (ai.getTrackType().isLiveStream()) {
                    Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                } else if (!this.hasTelephony() && type == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_ITEM", ai);
                    intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                    intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_TYPE", type);
                    this.startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Starts the playlist manager's LOAD action on the saved JSON file, with a maximum age in
     * milliseconds. onCreate passes one day (86400000) normally and 0 when track info must be
     * restored, and onRestart passes one day.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadPlaylistIntent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66126.PlaylistManager.action.LOAD", (Uri) null, this, Audio66126_PlaylistManager.class);
        loadPlaylistIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", "Audio66126_playlist.json");
        loadPlaylistIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(loadPlaylistIntent);
    }

    /**
     * Installs a PlaylistAdapter on the first call and otherwise swaps the playlist into the
     * existing one. It then restores the saved scroll position and handles a pending refresh. A
     * null ListView makes it do nothing.
     */
    private void updateList(ListView lv) {
        if (lv != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio66126));
            } else {
                PlaylistAdapter currentAdapter = (PlaylistAdapter)this.getListAdapter();
                if (currentAdapter != null) {
                    currentAdapter.setPlaylist(this.playlist);
                }
            }

            // The activity's private preferences hold the values written by saveListPosition; the
            // defaults put the list at its top.
            SharedPreferences prefs = this.getPreferences(0);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }

            boolean playlistsMatch;
            if (this.pendingListRefresh && this.playlist != null && this.audioService != null) {
                playlistsMatch = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // && binds tighter than ||, so this reads isAutoPlayRequested() || (isPaused() &&
                // !playlistsMatch). A paused service that already holds this playlist is left
                // paused.
                if (this.audioService.isAutoPlayRequested() || this.audioService.isPaused() && !playlistsMatch) {
                    this.playTrack(0);
                }

                // The flag is cleared only when both the playlist and the service exist, so a
                // refresh requested before the service connects stays pending for a later call.
                this.pendingListRefresh = false;
            }

        }
    }

    static void refreshListAdapter(Audio66126 audio, ListView lv) {
        audio.updateList(lv);
    }

    /**
     * The off image is shown for SEQUENTIAL and for any mode other than SHUFFLE.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffleIndicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }

    }

    /**
     * Applies the mode to the activity's playlist and, separately, to the service's playlist. It
     * then updates the indicator, stores the mode name under PLAYLIST_MODE and shows the message
     * when it is non-empty.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        Playlist svcPlaylist = null;
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
            // Each switch to SHUFFLE reshuffles the local order, even when shuffle was already on.
            if (mode == PlaylistMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        if (this.audioService != null) {
            svcPlaylist = this.audioService.getPlaylist();
        }

        if (svcPlaylist != null) {
            svcPlaylist.setPlaylistMode(mode);
            // The service copy is reshuffled only when there is no local playlist or when
            // hasSameOrder reports that its order differs from the local one. A copy that already
            // matches keeps the freshly shuffled local order.
            if (mode == PlaylistMode.SHUFFLE && (this.playlist != null ? !svcPlaylist.hasSameOrder(this.playlist) : true)) {
                svcPlaylist.shuffle();
            }
        }

        this.updateShuffleIndicator(mode);
        // The named preference file is shared with getShuffleMode and getRepeatMode, unlike the
        // list position, which uses getPreferences.
        SharedPreferences prefs = this.getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }

    }

    /**
     * Repeat mode is set on the service directly and on the local playlist, then stored under
     * REPEAT_MODE, which getRepeatMode reads first.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        this.updateRepeatIndicator(mode);
        SharedPreferences prefs = this.getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Reuses a single Toast, created on first use with empty text, and replaces only its text on
     * later calls. Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }

    }

    /**
     * Pause is shown only when playing is true and the service holds this playlist, and play is
     * shown otherwise. Playback of another playlist therefore leaves the play button visible here.
     * Each view is looked up once and cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = playing && this.isPlaylistActive();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (isPlaying) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (isPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * True only when the cache service is set, the source is non-empty, and the file path the
     * cache service gives for that source exists on disk.
     */
    static boolean isTrackCached(Audio66126 audio, String source) {
        return audio.cacheService != null && source != null && source.length() > 0 && new File(audio.cacheService.getFilePath(source)).exists();
    }

    /**
     * Makes trackIndex current and sends the service a play intent for it. It binds when not yet
     * bound and otherwise refreshes the playback UI at once.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }

        // Requires an installed list adapter, since getItem is called on it directly. A null row
        // or a missing service skips playback, but the index set above stays.
        if ((AudioItem)this.getListAdapter().getItem(trackIndex) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            // Autoplay is cleared before the explicit play intent; updateList reads
            // isAutoPlayRequested when deciding whether to start track 0.
            this.audioService.setAutoPlay(false);
            Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            i.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX", trackIndex);
            this.startService(i);
            // Dropping the cached title view makes refreshPlaybackUi reload the title from the
            // service's now-playing text.
            this.trackTitle = null;
            // The bind reuses the play intent, and bindRequested stops onStart from binding again
            // before the connection is made.
            if (!this.bound) {
                this.bindRequested = true;
                this.bindService(i, this.serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.refreshPlaybackUi();
            }
        }

    }

    /**
     * Hands newPlaylist to the service while keeping the service's current track. If the service
     * holds a different object that isSamePlaylist does not match, nothing changes. Otherwise the
     * current index is carried over, the service's player state is copied onto newPlaylist, and
     * the service gets the new playlist and a refresh.
     */
    static void syncServicePlaylist(Audio66126 audio, Playlist newPlaylist) {
        if (audio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.beginMerge();
                // When the service already holds the activity's own playlist object, the index
                // search is skipped and only the state copy and the handoff follow.
                if (servicePlaylist != audio.playlist) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int currentTrackIndex = servicePlaylist.getCurrentIndex();
                    // The search runs when the service index is -1 or its item no longer matches
                    // the service's current item. Example: a stale index 3 is replaced by the
                    // position of the playing item in newPlaylist, found by item and then by URI,
                    // or by -1 when both lookups miss.
                    if (currentTrackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentTrackIndex), audio.audioService.getCurrentItem())) {
                        AudioItem audioItem = audio.audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentTrackIndex = newPlaylist.indexOf(audioItem);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }

                    // The index is applied only when isValidIndex accepts it, so a failed search
                    // leaves newPlaylist's own index in place.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }

                newPlaylist.setPlayerState(audio.audioService.getState());
            }

            // Also reached when the service has no playlist; the service then simply receives
            // newPlaylist.
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.refresh();
        }
    }

    static void showPlayingState(Audio66126 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    private void setTotalTime(String total) {
        if (this.timeTotal == null) {
            this.timeTotal = (TextView)this.findViewById(R.id.time_total);
        }

        if (this.timeTotal != null) {
            this.timeTotal.setText(total);
        }

    }

    /**
     * Maps type 1 to the ringtone name, 2 to the notification name and 4 to the alarm name. Type 3
     * and any other value throw IllegalArgumentException, and the alarm menu group 3 passes type
     * 4.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
            case 1:
                name = this.getString(R.string.ringtone);
                break;
            case 2:
                name = this.getString(R.string.notification_sound);
                break;
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
            case 4:
                name = this.getString(R.string.alarm_sound);
                break;
        }

        return name;
    }

    private void setCurrentTime(String current) {
        if (this.timeCurrent == null) {
            this.timeCurrent = (TextView)this.findViewById(R.id.time_current);
        }

        if (this.timeCurrent != null) {
            this.timeCurrent.setText(current);
        }

    }

    static AudioItem clearTrackInfoItem(Audio66126 audio) {
        audio.infoItem = null;
        return null;
    }

    /**
     * Records the text in statusText even when the view is missing, so onSaveInstanceState still
     * saves it. The view is looked up once and cached until playTrack or onStop clears it.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitle == null) {
            this.trackTitle = (TextView)this.findViewById(R.id.track_title);
        }

        if (this.trackTitle != null) {
            this.trackTitle.setText(title);
        }

    }

    static int resetTrackInfoScroll(Audio66126 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Builds a playlist that has a name, source, modes and owner but no tracks, unlike the build
     * in onCreate, and publishes it as the manager's current playlist. It then asks the manager to
     * expand it from the four track resource arrays and save it, and shows the refresh spinner. If
     * the builder returns null, a toast is shown and the list is redrawn with the existing
     * playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66126.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio66126_PlaylistManager.class);
        PlaylistExpander pb = new PlaylistExpander(this);
        Playlist tmpPlaylist = pb.setName("Audio66126/playlist_481261_511117_66126").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (tmpPlaylist != null) {
            // The receivers read this back through getCurrentPlaylist when the expanded broadcast
            // arrives.
            Audio66126_PlaylistManager.setCurrentPlaylist(tmpPlaylist);
            expandIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio66126_track_files);
            expandIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio66126_track_titles);
            expandIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio66126_track_descriptions);
            expandIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio66126_track_types);
            expandIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", "Audio66126_playlist.json");
            // Because saving is requested here, the expanded branch of the playlist manager
            // receiver does not call savePlaylist itself.
            expandIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(expandIntent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateList(this.getListView());
        }

    }

    static TrackInfoTask clearTrackInfoTask(Audio66126 audio) {
        audio.infoLoadTask = null;
        return null;
    }

    /**
     * The stored name in preferences decides the mode and defaults to OFF when absent. The
     * fallbacks to the playlist, then the service, then OFF apply only when no preferences object
     * is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = this.getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if (prefs != null) {
            String tmpRepeatModeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            // valueOf never returns null and throws for a stored name that is not a RepeatMode.
            repeatMode = RepeatMode.valueOf(tmpRepeatModeName);
        }

        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Works like getRepeatMode but for PLAYLIST_MODE, with SEQUENTIAL as both the default name and
     * the last fallback.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences prefs = this.getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if (prefs != null) {
            String tmpShuffleModeName = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            playlistMode = PlaylistMode.valueOf(tmpShuffleModeName);
        }

        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel offset, so updateList can restore the scroll with
     * setSelectionFromTop. It also stores the playlist's player state and current index. Example:
     * row 12 scrolled 30 px above the top saves index 12 and top -30.
     */
    private void saveListPosition() {
        int index = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        // An empty list has no child 0, so the offset defaults to 0.
        int top = v == null ? 0 : v.getTop();
        SharedPreferences prefs = this.getPreferences(0);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    static void showCurrentTime(Audio66126 audio, String current) {
        audio.setCurrentTime(current);
    }

    /**
     * True only when a service is bound, a playlist exists, and isSamePlaylist matches the
     * service's playlist to this one. The receivers, the prev/next handling and the playback UI
     * are gated on it.
     */
    final boolean isPlaylistActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Stops the blinking ticker and shows the current-time label steadily; both must exist.
     */
    static void stopTicker(Audio66126 audio) {
        if (audio.ticker != null && audio.timeCurrent != null) {
            audio.ticker.stop();
            audio.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A phone type of 0 (TelephonyManager.PHONE_TYPE_NONE) means no radio, and a missing manager
     * is treated as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Prefers the service's now-playing text plus the URI of a remote current item. Without a
     * loaded track it uses the local playlist's current item, and with nothing at all it uses the
     * app title. The text goes into a plain-text SEND intent.
     */
    private Intent createShareIntent() {
        String listeningInfo = "";
        String title;
        if (this.audioService != null && this.audioService.hasTrack()) {
            title = this.audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title.
            if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                listeningInfo = this.getString(R.string.listening_to, title);
            }

            AudioItem audioItem = this.audioService.getCurrentItem();
            if (audioItem != null && audioItem.isRemote()) {
                if (listeningInfo.length() > 0) {
                    listeningInfo = listeningInfo + " ";
                }

                listeningInfo = listeningInfo + audioItem.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            listeningInfo = this.getListeningText(this.playlist.getCurrentItem());
        }

        if (listeningInfo.length() == 0) {
            title = ThemeUtils.getAppTitle(this, this.themeIndex);
            listeningInfo = this.getString(R.string.listening_to, title);
        }

        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", listeningInfo);
        return shareIntent;
    }

    /**
     * Shows an indeterminate progress view in the refresh action when the menu item exists.
     * Otherwise it records the request for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }

    }

    /**
     * Looks the seek bar up if it is not cached, then zeroes it and sets the time label to 0:00.
     */
    static void resetProgress(Audio66126 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
        }

        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }

        audio.setCurrentTime("0:00");
    }

    /**
     * Also clears the pending flag, so a menu built later shows no spinner.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View)null);
        }

        this.startProgressWhenReady = false;
    }

    /**
     * While the service holds this playlist, it enables the seek bar and, when a track is loaded,
     * sets the max from the duration and the progress and labels from the position. It starts the
     * position updater while playing, attaches the seek listener and sets the buttons. Otherwise
     * the bar is disabled. A missing bar makes it do nothing.
     */
    final void refreshPlaybackUi() {
        // The seek bar is looked up again on every call, since onStop clears the cached reference.
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlaylistActive()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitle == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    // A position of -1 means none is known, so the bar and the label fall back to
                    // zero. The duration likewise falls back to 0:00 on -1.
                    int currentPosition = this.audioService.getPosition();
                    if (currentPosition != -1) {
                        this.seekBar.setProgress(currentPosition);
                        this.setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }

                    int totalTime = this.audioService.getDuration();
                    if (totalTime != -1) {
                        this.setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        this.setTotalTime("0:00");
                    }

                    // Removing the callback before posting keeps a single pending updater, even
                    // when this runs repeatedly.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.removeCallbacks(this.positionUpdater);
                        this.seekBar.postDelayed(this.positionUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // A new listener is attached on each refresh and replaces the previous one.
                this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt(this));
                boolean isPlaying = this.audioService.isPlaying();
                this.updatePlayPauseButtons(isPlaying);
            } else {
                this.seekBar.setEnabled(false);
            }

        }
    }

    /**
     * Asks the playlist manager to save this playlist to the same JSON file that loadPlaylist
     * reads.
     */
    final void savePlaylist() {
        Intent savePlaylistIntent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66126.PlaylistManager.action.SAVE", null, this, Audio66126_PlaylistManager.class);
        savePlaylistIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", "Audio66126_playlist.json");
        // The intent carries only the filename, so the playlist is published to the manager before
        // the service starts.
        Audio66126_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(savePlaylistIntent);
    }

    /**
     * Does nothing without a ticker; stopTicker undoes it.
     */
    static void startTicker(Audio66126 audio) {
        if (audio.ticker != null) {
            audio.ticker.start();
        }
    }

    /**
     * Both indicators are read back from preferences, not from the playlist.
     */
    static void refreshModeIndicators(Audio66126 audio) {
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio66126 audio) {
        audio.playTrack(0);
    }

    static boolean clearPlaylistPending(Audio66126 audio) {
        audio.pendingListRefresh = false;
        return false;
    }

    static PlaylistAdapter clearListAdapter(Audio66126 audio) {
        audio.listAdapter = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands this playlist to the service and plays its current index, while pause and stop
     * send only their actions; all three need a service. Prev and next go through the service only
     * when it holds this playlist; otherwise they move the local index and redraw the rows. The
     * shuffle box toggles, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            int prevIndex;
            if (viewId == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Without a playlist, track 0 is requested.
                    prevIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX", prevIndex);
                    playIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
                    this.startService(playIntent);
                }
            } else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }
            } else {
                BaseAdapter aa;
                if (viewId == R.id.prev) {
                    // When the service holds another playlist, prev and next only move the local
                    // selection and never touch playback.
                    if (this.isPlaylistActive()) {
                        Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                        this.startService(prevIntent);
                    } else if (this.playlist != null) {
                        this.playlist.previous();
                        aa = (BaseAdapter)this.getListAdapter();
                        if (aa != null) {
                            aa.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                } else if (viewId == R.id.next) {
                    if (this.isPlaylistActive()) {
                        Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                        this.startService(nextIntent);
                    } else if (this.playlist != null) {
                        this.playlist.next(AdvanceReason.MANUAL);
                        aa = (BaseAdapter)this.getListAdapter();
                        if (aa != null) {
                            aa.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                } else if (viewId == R.id.indicator_shuffle_box) {
                    // SEQUENTIAL switches to SHUFFLE, and any other stored mode switches to
                    // SEQUENTIAL.
                    if (this.getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                        this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                    } else {
                        this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                    }
                } else if (viewId == R.id.indicator_repeat_box) {
                    RepeatMode currentMode = this.getRepeatMode();
                    switch (currentMode) {
                        case OFF:
                            this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    }
                }
            }
        }

    }

    /**
     * The item id is the adapter position set in onCreateContextMenu, and listOffset turns it into
     * a playlist index. The group id picks the action: groups 1–4 and 6 come from the menu built
     * here, and the others start downloads, cancel or delete cache entries, or play, pause, stop
     * or rewind a row. An id of -1 and unknown groups go to the superclass, and every other case
     * returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case -1:
                result = super.onContextItemSelected(item);
                break;
            default:
                result = true;
                // Example: with listOffset 0, a long-press on the fifth row (position 4) acts on
                // playlist index 4.
                int offsetIndex = this.listOffset + item.getItemId();
                switch (item.getGroupId()) {
                    case 1:
                        if (this.ringtoneEnabled) {
                            this.setTrackAs(offsetIndex, 1);
                        }
                        break;
                    case 2:
                        if (this.notificationEnabled) {
                            this.setTrackAs(offsetIndex, 2);
                        }
                        break;
                    case 3:
                        if (this.alarmEnabled) {
                            // The alarm group passes type 4, which is what getRingtoneTypeName
                            // accepts for alarms.
                            this.setTrackAs(offsetIndex, 4);
                        }
                        break;
                    case 4:
                        if (this.shareEnabled) {
                            Intent shareIntent = null;
                            if (this.playlist != null) {
                                AudioItem audioItem = this.playlist.getItem(offsetIndex);
                                if (audioItem != null) {
                                    String listeningInfo = this.getListeningText(audioItem);
                                    if (listeningInfo.length() == 0) {
                                        String trackTitle = ThemeUtils.getAppTitle(this, this.themeIndex);
                                        listeningInfo = this.getString(R.string.listening_to, trackTitle);
                                    }

                                    shareIntent = new Intent("android.intent.action.SEND");
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra("android.intent.extra.TEXT", listeningInfo);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }

                            if (shareIntent != null) {
                                this.startActivity(shareIntent);
                            }
                        }
                        break;
                    case 6:
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(offsetIndex);
                            if (audioItem != null) {
                                boolean isLiveStream = audioItem.getTrackType().isLiveStream();
                                this.infoItem = audioItem;
                                // Dialog 3 is the progress dialog, and onPrepareDialog starts the
                                // info fetch for infoItem.
                                this.showDialog(3);
                            }
                        }
                        break;
                    case 11:
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(offsetIndex);
                            // Only downloadable, non-live items are fetched. Group 11 passes true
                            // where group 12 passes false, both as the last argument to the bound
                            // service and as the AUTOPLAY extra of the fallback intent.
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                if (this.cacheService != null) {
                                    this.cacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent download = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    download.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", audioItem.getUri());
                                    download.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", true);
                                    this.startService(download);
                                }
                            }
                        }
                        break;
                    case 12:
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(offsetIndex);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                if (this.cacheService != null) {
                                    this.cacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent download = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    download.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", audioItem.getUri());
                                    download.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", false);
                                    this.startService(download);
                                }
                            }
                        }
                        break;
                    case 13:
                        // Cancelling needs the bound cache service and has no intent fallback.
                        if (this.playlist != null && this.cacheService != null) {
                            AudioItem audioItem = this.playlist.getItem(offsetIndex);
                            if (audioItem != null) {
                                this.cacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                        break;
                    case 14:
                        this.playTrack(offsetIndex);
                        break;
                    case 15:
                        this.playTrack(offsetIndex);
                        break;
                    case 16:
                        boolean playlistActive = this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                        // Pause applies only to the current track of this playlist while the
                        // service holds it; other rows are ignored. Stop below follows the same
                        // rule.
                        if (playlistActive && this.playlist.isCurrentIndex(offsetIndex)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                            this.startService(pauseIntent);
                        }
                        break;
                    case 17:
                        boolean playlistReallyActive = this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                        if (playlistReallyActive && this.playlist.isCurrentIndex(offsetIndex)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                            this.startService(stopIntent);
                        }
                        break;
                    case 18:
                        if (this.audioService != null && this.playlist != null) {
                            boolean playlistContains = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                            boolean progressReset = false;
                            // For the playing row, the service seeks to 0 and the cached progress
                            // is cleared as well. For any other row only the cached progress is
                            // cleared, and that needs the cache service. The rows are redrawn only
                            // when something was reset.
                            if (playlistContains && this.playlist.isCurrentIndex(offsetIndex)) {
                                this.audioService.refresh();
                                this.audioService.setAutoPlay(false);
                                this.audioService.seekTo(0);
                                if (this.cacheService != null) {
                                    this.cacheService.setProgress(this.playlist.getUri(offsetIndex), 0);
                                }

                                progressReset = true;
                            } else if (this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getUri(offsetIndex), 0);
                                progressReset = true;
                            }

                            if (progressReset) {
                                BaseAdapter aa = (BaseAdapter)this.getListAdapter();
                                if (aa != null) {
                                    aa.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 19:
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(offsetIndex);
                            if (audioItem != null) {
                                if (this.cacheService != null) {
                                    this.cacheService.deleteCache(audioItem.getUri());
                                } else {
                                    Intent delete = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                    delete.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", audioItem.getUri());
                                    this.startService(delete);
                                }
                            }
                        }
                        break;
                    default:
                        result = super.onContextItemSelected(item);
                }
        }

        return result;
    }

    /**
     * Inflates the controls stub, wires the click handlers, themes the action bar and restores the
     * track-info and spinner state. It then either leaves a running manager job to finish, asks
     * the manager to load an expandable playlist, or builds the playlist from resource arrays and
     * shows it. It ends by setting the volume stream and recording the display rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub controls = (ViewStub)this.findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            controls.setInflatedId(-1);
            View v = controls.inflate();
            if (v != null) {
                TextView tv = (TextView)v.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // A parse failure is ignored and leaves the title's layout color.
                        tv.setTextColor(ColorParser.parseColor("#ffffff"));
                    } catch (IllegalArgumentException ignored) {
                        ;
                    }
                }
            } else {
                controls.setVisibility(View.GONE);
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleIndicator = this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        View repeatIndicator = this.findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // The theme is resolved only once; a value other than -1 is kept.
        if (this.themeIndex == -1) {
            this.themeIndex = ThemeUtils.getThemeId(this);
        }

        ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
            ThemeUtils.setupActionBar(bar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ThemeUtils.updateActionBar(bar, this.themeIndex);
        }

        ListView lv = this.getListView();
        this.registerForContextMenu(lv);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio66126_background_image);
        }

        boolean needPlaylistInfo = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.infoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch or an open info dialog needs current playlist data, which forces a
            // load with max age 0 below.
            needPlaylistInfo = this.infoItem != null || this.showingTrackInfo;

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        this.pendingListRefresh = false;
        // While the manager is already loading or expanding, no new request is made; only the
        // spinner is restored for an expansion, and the result is left to the playlist manager
        // receiver.
        if (!Audio66126_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio66126_track_types, R.array.Audio66126_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Example: a cold start loads with a one-day limit (86400000 ms), and a restore
                // with the info dialog open passes 0.
                long maxAge = !this.showingTrackInfo && !needPlaylistInfo ? 86400000L : 0L;
                this.loadPlaylist(maxAge);
            } else {
                PlaylistExpander pb = new PlaylistExpander(this);
                this.playlist = pb.setName("Audio66126/playlist_481261_511117_66126").addTracks(this, R.array.Audio66126_track_files, R.array.Audio66126_track_titles, R.array.Audio66126_track_descriptions, R.array.Audio66126_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
                this.updateList(lv);
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh start both flags are computed here, and after recreation they already
                // came from the bundle.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio66126_track_types, R.array.Audio66126_track_files);
            }

            // isExpanding is checked separately because isLoadingOrExpanding also covers a load,
            // which shows no spinner.
            if (Audio66126_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this
        // screen.
        this.setVolumeControlStream(3);
        ActivityTracker.onCreate(this);
        Analytics.init(this);
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }

    }

    /**
     * For a valid row it adds the info, ringtone, notification, alarm and share entries. Each uses
     * the action as group and the adapter position as item id, which onContextItemSelected
     * decodes.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The index uses the same listOffset that onContextItemSelected adds back to the item id.
        int index = acmi.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem audioItem = this.playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is offered only when the row yields an item; the header falls back to
                // a generic title otherwise.
                menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check in setTrackAs.
            if (this.ringtoneEnabled && this.hasTelephony()) {
                menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Id 0 is the about dialog, id 2 the track-info view, and id 3 an indeterminate progress
     * dialog shown while info loads. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // The inflated view is kept in trackInfoView, so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DismissClickListenerAlt(this)).setOnCancelListener(new DismissCancelListenerAlt(this)).create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelLoadListenerAlt(this));
                return progress;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the audio menu and wires the share provider to the current share intent, or removes
     * the share item, then adds the default menu. The refresh item is kept only when
     * needRefreshAction is set, and a spinner requested earlier is shown at that point.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // Without the refresh action, refreshMenuItem stays null, so showRefreshProgress only sets
        // its pending flag.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info fetch and clears the item and the service reference. It also strips the
     * background image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService svc = this.audioService;
        if (this.infoLoadTask != null) {
            this.infoLoadTask.cancel(true);
            this.infoLoadTask = null;
        }

        this.infoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable((Drawable)null);
            this.backgroundImage.setBackgroundDrawable((Drawable)null);
            this.backgroundImage = null;
        }

    }

    /**
     * The row position plus listOffset gives the track, and negative results are skipped.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = this.listOffset + position;
        if (trackIndex >= 0) {
            this.playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stop, refresh, share and the repeat items (when a playlist exists) report the item handled.
     * The shuffle items return false after acting, so ThemeUtils and the superclass still see
     * them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }
                result = true;
                break;
            case R.id.refresh:
                this.saveListPosition();
                this.expandPlaylist();
                result = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                result = true;
                break;
            // The shuffle choices apply even without a playlist, since setPlaylistMode checks for
            // null itself.
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat choices need a playlist; without one the item falls through to ThemeUtils
                // and the superclass.
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService audioService = this.audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
        }

        // Unhandled items are offered to ThemeUtils, then to the superclass, stopping at the first
        // that reports handling.
        return result || ThemeUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position each time the screen leaves the foreground, so updateList can
     * restore it.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        this.saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Dialog 2 fills each info row from the saved fields and hides the heading, line and text for
     * an empty value. Dialog 3 starts the loader that fits infoItem: a stream loader for live
     * streams, an asset loader for assets, and a network loader otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Filled only while the dialog is marked as showing and its view has been
                // inflated.
                if (this.showingTrackInfo && this.trackInfoView != null) {
                    TextView tv = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                            tv.setText(this.trackInfoTitle);
                        } else {
                            tv.setText(this.getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                    View artistSpacer = this.trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                    if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }

                        if (artistSpacer != null) {
                            artistSpacer.setVisibility(View.VISIBLE);
                        }

                        if (tv != null) {
                            tv.setText(this.trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }

                        if (artistSpacer != null) {
                            artistSpacer.setVisibility(View.GONE);
                        }

                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                    View albumSpacer = this.trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }

                        if (albumSpacer != null) {
                            albumSpacer.setVisibility(View.VISIBLE);
                        }

                        if (tv != null) {
                            tv.setText(this.trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }

                        if (albumSpacer != null) {
                            albumSpacer.setVisibility(View.GONE);
                        }

                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                    View yearSpacer = this.trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }

                        if (yearSpacer != null) {
                            yearSpacer.setVisibility(View.VISIBLE);
                        }

                        if (tv != null) {
                            tv.setText(this.trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }

                        if (yearSpacer != null) {
                            yearSpacer.setVisibility(View.GONE);
                        }

                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastSpacer = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastSpacer != null) {
                            shoutcastSpacer.setVisibility(View.VISIBLE);
                        }

                        if (tv != null) {
                            tv.setText(this.trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }

                        if (shoutcastSpacer != null) {
                            shoutcastSpacer.setVisibility(View.GONE);
                        }

                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                    View descriptionSpacer = this.trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }

                        if (descriptionSpacer != null) {
                            descriptionSpacer.setVisibility(View.VISIBLE);
                        }

                        if (tv != null) {
                            tv.setText(this.trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            // The ScrollToEndTaskAlt posted to the scroll view runs on a later
                            // pass of the message loop, after this method returns.
                            ScrollView sv = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                sv.post(new ScrollToEndTaskAlt(this, sv));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }

                        if (descriptionSpacer != null) {
                            descriptionSpacer.setVisibility(View.GONE);
                        }

                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
            // Case 2 falls through to here and stops, so it never runs the case 3 code.
            default:
                break;
            case 3:
                if (this.infoItem != null) {
                    AudioItem audioItem = this.infoItem;
                    boolean isLiveStream = audioItem.getTrackType().isLiveStream();
                    this.infoItem = audioItem;
                    TrackInfoCallbackAlt callback;
                    // Each loader is kept in infoLoadTask, so onDestroy can cancel it.
                    if (isLiveStream) {
                        MetadataCallback5 callback1 = new MetadataCallback5(this, audioItem);
                        this.infoLoadTask = new StreamInfoTask(callback1);
                        ((StreamInfoTask)this.infoLoadTask).execute(new String[]{audioItem.getUri()});
                    } else {
                        callback = new TrackInfoCallbackAlt(this, audioItem);
                        if (audioItem.isAsset()) {
                            this.infoLoadTask = new MetadataLoader(callback);

                            try {
                                String filename = audioItem.getUri();
                                String subfolder = this.playlist != null ? this.playlist.getFolder() : null;
                                // Example: folder "music" and file "a.mp3" open the asset
                                // "music/a.mp3"; a null or empty folder uses the file name alone.
                                if (subfolder != null && !"".equals(subfolder)) {
                                    filename = subfolder + "/" + filename;
                                }

                                ((MetadataLoader)this.infoLoadTask).execute(new AssetFileDescriptor[]{this.getAssets().openFd(filename)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                this.infoLoadTask = null;
                                this.infoItem = null;
                                if (this.handler != null) {
                                    this.handler.post(new ShowStaticTrackInfoTaskAlt(this, audioItem));
                                }
                                return;
                            }
                        } else {
                            this.infoLoadTask = new NetworkInfoTask(callback);
                            ((NetworkInfoTask)this.infoLoadTask).execute(new String[]{audioItem.getUri()});
                        }
                    }
                } else if (this.handler != null) {
                    // With no item to query, the error task is posted.
                    this.handler.post(new TrackInfoErrorTaskAlt(this));
                }
                break;
        }

    }

    /**
     * Checks the submenu entries that match the shuffle and repeat modes stored in preferences.
     * Any repeat mode other than the three known ones checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
            if (shuffleSubMenu != null) {
                MenuItem selectedItem = shuffleSubMenu.findItem(this.getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatSubMenu = repeatMenu.getSubMenu();
            if (repeatSubMenu != null) {
                int selectedId = R.id.repeat_mode_off;
                RepeatMode repeatMode = this.getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        selectedId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        selectedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectedId = R.id.repeat_mode_all;
                        break;
                    default:
                        selectedId = R.id.repeat_mode_off;
                }

                MenuItem selectedItem = repeatSubMenu.findItem(selectedId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, it expands again when the manager reports EXPANDED and reloads a
     * save up to one day old when it reports SAVED. Any other status leaves the playlist alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Audio66126_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    /**
     * The list state read here is applied in onResume once the list has been rebuilt.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The saved list state is applied once and then dropped, so a later resume does not reset the
     * scroll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityTracker.onResume(this);
    }

    /**
     * Marks the instance as retained until the next onPause.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys match those read in onCreate and onRestoreInstanceState. The info scroll offset
     * comes from the live view only while the dialog is showing; otherwise the earlier value is
     * not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.infoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.infoItem);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // When the dialog is not showing, TrackInfoScrollY is not written, so onCreate reads its
        // default of 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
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
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the playback and cache services once per start, registers the three receivers that are
     * not yet registered, and then refreshes the playback UI.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ThemeUtils.updateActionBar(this.getSupportActionBar(), this.themeIndex);
        this.playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested blocks a second bind between this call and the connection callback, and
        // playTrack sets it too.
        if (!this.bound && !this.bindRequested) {
            this.bindRequested = true;
            Intent i = new Intent("fr.lornelio.musicinstrumentalmp3.audio.action.START", null, this, AudioService.class);
            i.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
            this.bindService(i, this.serviceConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound only here, while playTrack rebinds only the playback
            // connection.
            this.bindService(new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.START", null, this, AudioCacheService.class), this.playlistConnection, Context.BIND_AUTO_CREATE);
        }

        IntentFilter intentFilter;
        // Each receiver is created and registered only when its field is null, and onStop nulls
        // the fields after unregistering.
        if (this.audioServiceReceiver == null) {
            intentFilter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio66126$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }

        if (this.ringtoneReceiver == null) {
            intentFilter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audio66126$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            intentFilter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.Audio66126.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66126.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66126.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66126.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66126.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio66126$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }

        // The playback UI is refreshed at once; a service that is still connecting leaves the seek
        // bar disabled.
        this.refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is saving or expanding, cancels infoTask,
     * unbinds both connections and unregisters the receivers. It also drops the cached title and
     * seek bar, so the next start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Skipping the save while the manager is saving or expanding avoids starting a second save
        // for the same file.
        if (this.playlistExpandable && !Audio66126_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }

        // Both connections are unbound whenever a bind was requested, even if the connection never
        // completed.
        if (this.bound || this.bindRequested) {
            this.unbindService(this.serviceConnection);
            this.unbindService(this.playlistConnection);
            this.cacheBound = false;
            this.bound = false;
            this.bindRequested = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // The title view is looked up again after the next start.
        this.trackTitle = null;
        if (this.seekBar != null) {
            // Stops the position updater posted by refreshPlaybackUi before the seek bar reference
            // is dropped.
            this.seekBar.removeCallbacks(this.positionUpdater);
        }
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = this.audioService;
    }
}
