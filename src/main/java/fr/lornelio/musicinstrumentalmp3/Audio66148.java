/*
 * Drives one playlist screen: taps on the transport buttons, list rows, context menu and options
 * menu become intents for AudioService, AudioCacheService, SetRingtoneService or
 * Audio66148_PlaylistManager. The playlist either comes straight from the Audio66148 string-array
 * resources or is handed over by the manager. The handover goes through its static
 * getCurrentPlaylist/setCurrentPlaylist pair, announced by broadcasts that PlaylistManagerReceiver
 * turns into switchPlaylist and updateListAdapter calls. AudioServiceReceiver keeps the seek bar,
 * time labels, title and play/pause buttons in step with the service, but only while the service
 * plays this screen's playlist. The track info dialog fetches its metadata in the background, and
 * that state survives recreation through the instance-state bundle.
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

/**
 * This list screen shows one playlist, plays it through AudioService, and follows playlist loading
 * and expansion by Audio66148_PlaylistManager. The service binding and all three broadcast
 * receivers live between onStart and onStop. Shuffle and repeat choices are kept in the shared
 * preferences file "fr.lornelio.musicinstrumentalmp3.AudioActivity".
 */
public class Audio66148 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Group ids for the long-press menu. Each entry's item id carries the adapter row, and
     * onContextItemSelected picks the action from the group id.
     */
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_BUFFER_AND_PLAY_ITEM = 11;
    private static final int CONTEXT_MENU_BUFFER_ITEM = 12;
    private static final int CONTEXT_MENU_CANCEL_BUFFER_ITEM = 13;
    private static final int CONTEXT_MENU_PLAY_ITEM = 14;
    private static final int CONTEXT_MENU_PLAY_TRACK = 15;
    private static final int CONTEXT_MENU_PAUSE_ITEM = 16;
    private static final int CONTEXT_MENU_STOP_ITEM = 17;
    private static final int CONTEXT_MENU_REWIND_ITEM = 18;
    private static final int CONTEXT_MENU_DELETE_ITEM = 19;

    /**
     * Ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog fills
     * the track info view or starts the fetch behind the progress dialog.
     */
    private static final int DIALOG_COMMON = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Static, so every instance shares it; onCreate asks it whether the action bar home button
     * acts as up.
     */
    private static ActionBarHelper themeHelper = new ActionBarHelper();

    private static boolean firstLaunch = true;

    /**
     * Registered in onStart and unregistered and nulled in onStop; a null value means no receiver
     * is registered.
     */
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private CacheRefreshTask5 refreshTask;
    /**
     * The background metadata fetch started by onPrepareDialog for the progress dialog; onDestroy
     * cancels it.
     */
    TrackInfoTask loadTask;
    /**
     * Stays -1 until onCreate resolves the theme, so a value already set is not looked up again.
     */
    int themeId = -1;

    /**
     * Each of these flags gates both adding the entry in onCreateContextMenu and acting on it in
     * onContextItemSelected; shareMenuEnabled instead decides whether the action-bar share item is
     * kept.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Metadata shown in the track info dialog. onPrepareDialog hides any section whose value is
     * null or empty, and all six strings are written to and read from the instance-state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Loaded in onCreate; onDestroy clears both of its drawables and drops the reference.
     */
    private ImageView backgroundImage;

    /**
     * Built from resources in onCreate or replaced by the manager's playlist on the loaded and
     * expanded broadcasts; it can be null until then, so every user checks it first.
     */
    Playlist playlist;
    boolean timeShownNext = false;

    /**
     * When true, updateListAdapter may start the first track once the list is attached; onCreate
     * resets it to false.
     */
    boolean needsInitialSelection;

    /**
     * bindRequested marks a bind that is already under way, so a later onStart does not bind
     * again; onStop unbinds when either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * List scroll state captured in onSaveInstanceState, then applied once in onResume and
     * cleared.
     */
    private Parcelable listState;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause resets it.
     */
    private boolean retainingInstance;

    /**
     * Null until the service connection supplies it and again after onDestroy; methods copy it
     * into a local or check it before each use.
     */
    AudioService audioService;
    private AudioServiceReceiver serviceReceiver;

    /**
     * When this is null, the buffer and delete actions fall back to sending intents to
     * AudioCacheService.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;

    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * playlistExpandable means the playlist must come from the manager rather than straight from
     * resources; needRefreshAction keeps the refresh item in the options menu. Both are saved with
     * the instance state.
     */
    private boolean playlistExpandable;
    private boolean needRefreshAction;

    /**
     * Looked up lazily and kept, so onCreate and updatePlayButtons share the same views.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * refreshItem is null until the options menu exists or when refresh was removed;
     * progressVisible records a spinner request made before the item existed.
     */
    private MenuItem refreshItem;
    private boolean progressVisible;

    /**
     * Main-thread handler that onPrepareDialog uses to post fallback runnables when a fetch cannot
     * start.
     */
    private final Handler handler = new Handler();
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;
    /**
     * Added to list row positions to turn them into playlist indexes, in list clicks and in both
     * context-menu callbacks.
     */
    private int positionOffset;

    /**
     * Both connections are passed to bindService in onStart, and the audio one also in playTrack;
     * onStop unbinds both.
     */
    private ServiceConnection audioConnection = new AltPlaybackServiceConnection(this);

    private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);

    /**
     * Routes the music-control taps; a null view is ignored, and the play, pause and stop buttons
     * do nothing while the audio service is not bound.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            switch (v.getId())
            {
                // The service is given this screen's playlist before the play intent, so playback
                // starts from this list; the index falls back to 0 when there is no playlist.
                case R.id.play:
                {
                    if (audioService != null)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                        Intent intent =
                            new Intent(audioService.getPlayAction(), null,
                                       this, audioService.getClass());

                        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX",
                                        playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE",
                                        0);
                        startService(intent);
                    }

                    break;
                }
                case R.id.pause:
                {
                    if (audioService != null)
                    {
                        Intent intent =
                            new Intent(audioService.getPauseAction(),
                                       null, this, audioService.getClass());
                        startService(intent);
                    }

                    break;
                }
                case R.id.stop:
                {
                    if (audioService != null)
                    {
                        Intent intent =
                            new Intent(audioService.getStopAction(),
                                       null, this, audioService.getClass());
                        startService(intent);
                    }

                    break;
                }
                // When the service already plays this playlist, the service moves to the previous
                // track. Otherwise only the local cursor moves, and the rows redraw to mark the
                // new current track without starting playback.
                case R.id.prev:
                {
                    if (isPlayingPlaylist())
                    {
                        Intent intent =
                            new Intent(audioService.getPreviousAction(),
                                       null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null)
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
                        Toast.makeText(this,
                                       R.string.error_no_playlist,
                                       Toast.LENGTH_LONG).show();
                    }

                    break;
                }
                // Mirrors previous: the service advances when it plays this playlist; otherwise
                // the local cursor moves with a MANUAL reason and the rows redraw.
                case R.id.next:
                {
                    if (isPlayingPlaylist())
                    {
                        Intent intent =
                            new Intent(audioService.getNextAction(),
                                       null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null)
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
                        Toast.makeText(this,
                                       R.string.error_no_playlist,
                                       Toast.LENGTH_LONG).show();
                    }

                    break;
                }
                // Toggles between the two stored shuffle modes, and setPlaylistMode applies the
                // choice to both playlists, persists it and shows the matching toast.
                case R.id.indicator_shuffle_box:
                {
                    if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
                    {
                        setPlaylistMode(PlaylistMode.SHUFFLE,
                                        getString(R.string.audio_shuffle_is_on));
                    }
                    else
                    {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                        getString(R.string.audio_shuffle_is_off));
                    }

                    break;
                }
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF; for example, a
                // tap while ONE_TRACK is stored switches to ALL_TRACKS and shows
                // repeating_all_songs.
                case R.id.indicator_repeat_box:
                {
                    RepeatMode currentMode = getRepeatMode();
                    switch (currentMode)
                    {
                        case OFF:
                        {
                            setRepeatMode(RepeatMode.ONE_TRACK,
                                          getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK:
                        {
                            setRepeatMode(RepeatMode.ALL_TRACKS,
                                          getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS:
                        {
                            setRepeatMode(RepeatMode.OFF,
                                          getString(R.string.repeat_is_off));
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }

                    break;
                }
            }
        }
    }

    /**
     * Builds the controls, restores the saved bundle, and then either builds the playlist from
     * resources or asks the manager to load it, depending on whether the manager is already busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub swaps in the music controls layout. An inflated id of -1 (View.NO_ID) leaves
        // the inflated root with its own id, and a failed inflate hides the stub.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);

            View inflated = stub.inflate();

            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitle =
                    (TextView)inflated.findViewById(R.id.track_title);

                if (trackTitle != null)
                {
                    try
                    {
                        // The title text is forced to white; a parse failure is caught and leaves
                        // the theme's color in place.
                        trackTitle.setTextColor(ColorParser.parseColor("#ffffff"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Keep the default color.
                    }
                }
            }
        }

        // Each control is looked up and wired only if the layout provides it, because the controls
        // come from the optional stub.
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

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null)
        {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null)
        {
            repeatBox.setOnClickListener(this);
        }

        // Resolved only once; -1 means no theme has been chosen yet.
        if (themeId == -1)
        {
            themeId = ThemeUtils.getThemeId((Context)this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            ThemeUtils.setupActionBar(actionBar,
                                      false,
                                      themeHelper.shouldUseHomeAsUp(this, "classic"));

            ThemeUtils.updateActionBar(actionBar, themeId);
        }

        ListView listView = getListView();

        // Long-pressing a row leads to onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage =
            (ImageView)findViewById(R.id.background_image);

        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(),
                             R.drawable.audio66148_background_image);
        }

        // Set when the recreated screen still has a track info dialog or fetch to restore; it then
        // changes the age passed to loadPlaylist below.
        boolean trackInfoReload = false;

        if (savedInstanceState != null)
        {
            showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem =
                (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

            // For example, a bundle with ShowingTrackInfo false but a GettingTrackInfo item still
            // sets trackInfoReload to true, because a fetch was in progress.
            trackInfoReload = showingTrackInfo;

            if (trackInfoItem != null)
            {
                trackInfoReload = true;
            }

            trackInfoTitle =
                savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum =
                savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =
                savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear =
                savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The title text is restored and pushed into the title view at once, so the header
            // does not flash empty after rotation.
            statusText =
                savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            // Restoring progressVisible lets onCreateOptionsMenu show the spinner again once the
            // refresh item exists.
            progressVisible =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsInitialSelection = false;

        // When the manager is idle, this screen chooses the source now. When it is loading or
        // expanding, its broadcast will deliver the playlist later, so only the flags and spinner
        // are set here.
        if (!Audio66148_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable =
                Playlist.isExpandable(this,
                                           R.array.Audio66148_track_types,
                                           R.array.Audio66148_track_files);

            // Expandable playlists come from the manager's stored file, and
            // PlaylistManagerReceiver attaches the adapter when the load broadcast arrives.
            if (playlistExpandable)
            {
                needRefreshAction = true;

                // Load the stored playlist; a pending track info request accepts any age.
                loadPlaylist((showingTrackInfo || trackInfoReload) ?
                             0 : 24 * DateUtils.HOUR_IN_MILLIS);
            }
            else
            {
                // Get the list of tracks from string resources.
                playlist =
                    new PlaylistExpander(this)
                        .setName("Audio66148/playlist_481261_511117_66148")
                        .addTracks(this,
                                   R.array.Audio66148_track_files,
                                   R.array.Audio66148_track_titles,
                                   R.array.Audio66148_track_descriptions,
                                   R.array.Audio66148_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                // A resource-built playlist is ready at once, so the adapter is attached right
                // away.
                updateListAdapter(listView);
            }
        }
        else
        {
            // A fresh start has no saved flags, so they are recomputed; after recreation they were
            // already read from the bundle.
            if (savedInstanceState == null)
            {
                needRefreshAction = playlistExpandable =
                    Playlist.isExpandable(this,
                                   R.array.Audio66148_track_types,
                                   R.array.Audio66148_track_files);
            }

            // Shows the spinner, or defers it until the menu exists, while an expansion started
            // earlier is still running.
            if (Audio66148_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Lets the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        Analytics.init(this);

        // The rotation is recorded once per creation; it stays -1 if no display is returned.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Cancels any running metadata fetch with interruption and clears the references to the
     * service, the pending item and the background image's drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;

        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Adds nothing to the superclass handling.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data)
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
     * The item id holds the list row, or -1 for entries that did not come from this screen's menu.
     * Any known group reports handled even when its preconditions fail and nothing happens; an
     * unknown group returns the superclass result.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = false;

        int selected = item.getItemId();
        if (selected != -1)
        {
            // Converts the row to a playlist index; for example, row 3 with an offset of 2
            // addresses playlist item 5.
            selected += positionOffset;

            switch (item.getGroupId())
            {
                case CONTEXT_MENU_RINGTONE:
                {
                    if (ringtoneEnabled)
                    {
                        setAsSound(selected, RingtoneManager.TYPE_RINGTONE);
                    }

                    break;
                }
                case CONTEXT_MENU_NOTIFICATION_SOUND:
                {
                    if (notificationEnabled)
                    {
                        setAsSound(selected, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    break;
                }
                case CONTEXT_MENU_ALARM_SOUND:
                {
                    if (alarmEnabled)
                    {
                        setAsSound(selected, RingtoneManager.TYPE_ALARM);
                    }

                    break;
                }
                // Shares a line describing the selected track; if describeTrack returns an empty
                // string, the listening_to text is built around the app title for the current
                // theme instead.
                case CONTEXT_MENU_SHARE:
                {
                    if (shareEnabled)
                    {
                        Intent intent = null;
                        AudioItem item2 = null;

                        if (playlist != null)
                        {
                            item2 = playlist.getItem(selected);

                            if (item2 != null)
                            {
                                String description =
                                    describeTrack(item2);

                                String listeningTo;

                                if (description.length() == 0)
                                {
                                    String themeName =
                                        ThemeUtils.getAppTitle(this, themeId);
                                    listeningTo =
                                        getString(R.string.listening_to, themeName);
                                }
                                else
                                {
                                    listeningTo = description;
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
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
                }
                // Both play groups start the selected index through playTrack.
                case CONTEXT_MENU_PLAY_ITEM:
                {
                    playTrack(selected);
                    break;
                }
                case CONTEXT_MENU_PLAY_TRACK:
                {
                    playTrack(selected);
                    break;
                }
                // Buffering applies only to downloadable items that are not live streams. A bound
                // cache service is called directly; otherwise the request goes out as an intent.
                // The third argument is true here and false in CONTEXT_MENU_BUFFER_ITEM, just as
                // the AUTOPLAY extra is on the intent path.
                case CONTEXT_MENU_BUFFER_AND_PLAY_ITEM:
                {
                    if (playlist != null)
                    {
                        AudioItem item2 = playlist.getItem(selected);

                        if (item2 != null)
                        {
                            if (item2.isDownloadable())
                            {
                                if (!item2.getTrackType().isLiveStream())
                                {
                                    if (cacheService != null)
                                    {
                                        cacheService.download(item2.getUri(), false, true);
                                    }
                                    else
                                    {
                                        Intent intent =
                                            new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI",
                                                        item2.getUri());
                                        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }

                    break;
                }
                // Same checks and transport as buffer-and-play, but with autoplay off in both the
                // direct call and the intent.
                case CONTEXT_MENU_BUFFER_ITEM:
                {
                    if (playlist != null)
                    {
                        AudioItem item2 = playlist.getItem(selected);

                        if (item2 != null)
                        {
                            if (item2.isDownloadable())
                            {
                                if (!item2.getTrackType().isLiveStream())
                                {
                                    if (cacheService != null)
                                    {
                                        cacheService.download(item2.getUri(), false, false);
                                    }
                                    else
                                    {
                                        Intent intent =
                                            new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI",
                                                        item2.getUri());
                                        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }

                    break;
                }
                // Cancelling needs a bound cache service; there is no intent fallback, so the
                // choice does nothing while unbound.
                case CONTEXT_MENU_CANCEL_BUFFER_ITEM:
                {
                    if (playlist != null && cacheService != null)
                    {
                        AudioItem item2 = playlist.getItem(selected);

                        if (item2 != null)
                        {
                            cacheService.cancelDownload(item2.getUri());
                        }
                    }

                    break;
                }
                // Pause applies only when the row is the current track of the playlist the service
                // is playing. Autoplay is switched off before the pause intent is sent.
                case CONTEXT_MENU_PAUSE_ITEM:
                {
                    if (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(selected))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent =
                            new Intent(audioService.getPauseAction(),
                                       null, this, audioService.getClass());

                        startService(intent);
                    }

                    break;
                }
                // The same guard as pause: only the current track of the playlist in the service
                // can be stopped from its row.
                case CONTEXT_MENU_STOP_ITEM:
                {
                    if (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(selected))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent =
                            new Intent(audioService.getStopAction(),
                                       null, this, audioService.getClass());

                        startService(intent);
                    }

                    break;
                }
                // Rewind on the current track seeks the service to 0 and also resets the cached
                // progress. On any other row it only resets the stored progress, which needs the
                // cache service. The rows redraw only when one of these changes was made.
                case CONTEXT_MENU_REWIND_ITEM:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean changed = false;

                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(selected))
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null)
                            {
                                cacheService.setProgress(playlist.getUri(selected), 0);
                            }

                            changed = true;
                        }
                        else if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getUri(selected), 0);

                            changed = true;
                        }

                        if (changed)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();

                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;
                }
                // Deletes the cached copy through the bound service, or through a DELETE intent
                // when the service is not bound.
                case CONTEXT_MENU_DELETE_ITEM:
                {
                    if (playlist != null)
                    {
                        AudioItem item2 = playlist.getItem(selected);

                        if (item2 != null)
                        {
                            if (cacheService != null)
                            {
                                cacheService.deleteCache(item2.getUri());
                            }
                            else
                            {
                                Intent intent =
                                    new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DELETE",
                                               null, getApplicationContext(),
                                               AudioCacheService.class);
                                intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI",
                                                item2.getUri());
                                startService(intent);
                            }
                        }
                    }

                    break;
                }
                // Remembers the item and opens the progress dialog; onPrepareDialog picks up
                // trackInfoItem and starts the fetch.
                case CONTEXT_MENU_TRACK_INFO:
                {
                    if (playlist != null)
                    {
                        AudioItem item2 = playlist.getItem(selected);

                        if (item2 != null)
                        {
                            boolean isLiveStream = item2.getTrackType().isLiveStream();

                            trackInfoItem = item2;

                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }

                    break;
                }
                default:
                {
                    return super.onContextItemSelected(item);
                }
            }

            handled = true;
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the long-press menu only for rows that map to a valid playlist index. Each entry's
     * item id stores the raw row, and the offset is added back when it is selected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)menuInfo;

        int position =
            info.position + positionOffset;

        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);

            if (item != null)
            {
                // Only a non-null item offers track info; without one the header falls back to the
                // generic title.
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0,
                         R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone radio, matching the check setAsSound makes
            // again before acting.
            if (ringtoneEnabled && hasPhoneSupport())
            {
                menu.add(CONTEXT_MENU_RINGTONE, info.position, 0,
                         R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled)
            {
                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, info.position, 0,
                         R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled)
            {
                menu.add(CONTEXT_MENU_ALARM_SOUND, info.position, 0,
                         R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled)
            {
                menu.add(CONTEXT_MENU_SHARE, info.position, 0,
                         R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates each managed dialog once; later showDialog calls reuse it, and onPrepareDialog
     * refreshes it every time.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case DIALOG_COMMON:
            {
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            }
            case DIALOG_TRACK_INFO:
            {
                // The inflated view is kept so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView =
                    LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog =
                    new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                           new ClickListener(this))
                        .setOnCancelListener(new CancelListener(this))
                        .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO:
            {
                // An indeterminate spinner shown while the metadata fetch runs; cancelling it goes
                // to CancelTaskListener.
                ProgressDialog eventProgressDialog = new ProgressDialog(this);

                dialog = eventProgressDialog;

                eventProgressDialog.setMessage(getString(R.string.getting_track_info));

                eventProgressDialog.setIndeterminate(true);

                eventProgressDialog.setOnCancelListener(new CancelTaskListener(this));

                break;
            }
            default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * The share intent is built now, so the action-bar share provider carries the description as
     * it stood when the menu was created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();

                if (shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists. A spinner requested before the
        // menu existed is shown now that the item does.
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressVisible)
            {
                showRefreshProgress();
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
     * Any non-negative index starts that track; the superclass still receives the click
     * afterwards.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int index = position + positionOffset;

        if (index >= 0)
        {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items handled here return true. Items left unhandled, including the shuffle items, are
     * passed to ThemeUtils and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.stop:
            {
                if (audioService != null)
                {
                    Intent intent =
                        new Intent(audioService.getStopAction(),
                                   null, this, audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;
            }
            case R.id.refresh:
            {
                handled = true;

                // The list position is saved before expanding, so updateListAdapter can restore it
                // when the expanded playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                break;
            }
            case R.id.share:
            {
                handled = true;

                startActivity(createShareIntent());
                break;
            }
            // handled stays false for the shuffle items, so they are still passed to
            // ThemeUtils and the superclass.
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
                // Repeat items count as handled only when a playlist exists; otherwise they fall
                // through to ThemeUtils and the superclass.
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }

                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }

                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }

                break;
            }
            case R.id.goto_current_track:
            {
                if (playlist != null)
                {
                    AudioService service = audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                handled = true;
                break;
            }
        }

        if (handled
            || ThemeUtils.handleOptionsItem(this, item)
            || super.onOptionsItemSelected(item))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Saves the list position, player state and current index each time the screen leaves the
     * foreground.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);

        super.onPause();

        savePlaybackPosition();

        retainingInstance = false;
    }

    /**
     * Runs on every showDialog. For the track info dialog it shows or hides each metadata section;
     * for the progress dialog it starts the fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO)
        {
            // Fields are filled only while showingTrackInfo is set and the view from
            // onCreateDialog exists.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView title =
                    (TextView)trackInfoView.findViewById(R.id.title_text);

                if (title != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        title.setText(trackInfoTitle);
                    }
                    else
                    {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Artist, album, year, shoutcast and description all follow one pattern: the
                // heading, divider and text are shown together when the value is non-empty, and
                // are all hidden otherwise.
                View artistHeading =
                    trackInfoView.findViewById(R.id.artist_heading);
                View artistLine =
                    trackInfoView.findViewById(R.id.artist_line);
                TextView artist =
                    (TextView)trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null)
                    {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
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
                    if (artist != null)
                    {
                        artist.setVisibility(View.GONE);
                    }
                }

                View albumHeading =
                    trackInfoView.findViewById(R.id.album_heading);
                View albumLine =
                    trackInfoView.findViewById(R.id.album_line);
                TextView album =
                    (TextView)trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null)
                    {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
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
                    if (album != null)
                    {
                        album.setVisibility(View.GONE);
                    }
                }

                View yearHeading =
                    trackInfoView.findViewById(R.id.year_heading);
                View yearLine =
                    trackInfoView.findViewById(R.id.year_line);
                TextView year =
                    (TextView)trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null)
                    {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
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
                    if (year != null)
                    {
                        year.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine =
                    trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast =
                    (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null)
                    {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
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
                    if (shoutcast != null)
                    {
                        shoutcast.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading =
                    trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine =
                    trackInfoView.findViewById(R.id.description_line);
                TextView description =
                    (TextView)trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null)
                    {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);

                        ScrollView scroller =
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        if (scroller != null)
                        {
                            // Restores the saved scroll position once the layout is done.
                            scroller.post(new ScrollRunnable3(this, scroller));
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
                    if (description != null)
                    {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            // Taken into a local so the branches below work on one snapshot of the pending item.
            final AudioItem item = trackInfoItem;

            if (item != null)
            {
                // There are three fetch paths. Live sources go through StreamInfoTask with the URI,
                // bundled assets through MetadataLoader with a file descriptor, and anything else
                // through NetworkInfoTask with the URI.
                if (item.getTrackType().isLiveStream())
                {
                    trackInfoItem = item;
                    AltMetadataResultHandler handler = new AltMetadataResultHandler(this, item);

                    StreamInfoTask task = new StreamInfoTask(handler);
                    loadTask = task;
                    task.execute(item.getUri());
                }
                else
                {
                    trackInfoItem = item;
                    MetadataCallback2 callback =
                        new MetadataCallback2(this, item);

                    if (item.isAsset())
                    {
                        MetadataLoader task =
                            new MetadataLoader(callback);
                        loadTask = task;
                        try
                        {
                            String uri = item.getUri();

                            // Bundled assets may sit in the playlist's folder; for example, folder
                            // "music" and uri "a.mp3" open the asset "music/a.mp3". An empty or
                            // null folder leaves the uri unchanged.
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder))
                            {
                                uri = folder + "/" + uri;
                            }

                            AssetFileDescriptor descriptor = getAssets().openFd(uri);
                            task.execute(descriptor);
                        }
                        catch (IOException e)
                        {
                            // If the asset cannot be opened, the pending state is cleared and
                            // ShowTrackInfoTask is posted with the item, so the dialog flow still
                            // moves on.
                            e.printStackTrace();
                            loadTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                            {
                                handler.post(new ShowTrackInfoTask(this, item));
                            }
                        }
                    }
                    else
                    {
                        NetworkInfoTask task =
                            new NetworkInfoTask(callback);
                        loadTask = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else
            {
                // With no pending item there is nothing to fetch, so the error runnable is posted
                // instead.
                if (handler != null)
                {
                    handler.post(new TrackInfoErrorRunnable3(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens; an unknown repeat mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
        {
            SubMenu submenu = item.getSubMenu();

            if (submenu != null)
            {
                item =
                    submenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL
                                            ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

                if (item != null)
                {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
            SubMenu submenu = item.getSubMenu();

            if (submenu != null)
            {
                RepeatMode mode;

                mode = getRepeatMode();

                int id = -1;

                switch (mode)
                {
                    case OFF:
                    {
                        id = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK:
                    {
                        id = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        id = R.id.repeat_mode_all;
                        break;
                    }
                    default:
                    {
                        id = R.id.repeat_mode_off;
                        break;
                    }
                }

                item = submenu.findItem(id);

                if (item != null)
                {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are reloaded. EXPANDED status triggers a fresh expansion, and
     * SAVED status loads the stored file if it is at most a day old.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            ActivityTracker.onRestart();

            PlaylistStatus status =
                Audio66148_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * The list state is only stored here; onResume applies it after the adapter has had a chance
     * to attach.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);

        listState = state.getParcelable("listState");
    }

    /**
     * Applies the saved scroll state once, then clears it so a later resume does not jump back.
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
     * Marks a configuration-change recreation until the next onPause.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the list scroll state, the track info dialog and fetch state, the refresh flags and
     * the title text, all of which onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);

        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        // The pending item is stored only while a fetch is running; its presence makes onCreate
        // set trackInfoReload.
        if (trackInfoItem != null)
        {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while it is showing and its scroll view
        // exists.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scroller =
                trackInfoView.findViewById(R.id.scrollview);

            if (scroller != null)
            {
                trackInfoScrollY = scroller.getScrollY();

                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady",
                         progressVisible);
        state.putBoolean("NeedRefreshAction", needRefreshAction);

        state.putBoolean("PlaylistIsExpandable", playlistExpandable);

        state.putString("StatusText", statusText);
    }

    /**
     * Binds both services once and registers the three receivers, each guarded so a repeated
     * onStart does not bind or register twice; onStop undoes all of it.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onStart(this);

        ThemeUtils.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // Both services are bound together under the one pair of flags, and onStop unbinds both
        // together.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;

            Intent intent =
                new Intent("fr.lornelio.musicinstrumentalmp3.audio.action.START", null,
                           this, AudioService.class);

            intent.putExtra(
                "fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE",
                0);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.START", null,
                                   this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Playback broadcasts: state, now-playing text, position, track change and error.
        if (serviceReceiver == null)
        {
            IntentFilter filter =
                new IntentFilter("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED");

            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            serviceReceiver = new AudioServiceReceiver(this);

            if (serviceReceiver != null)
            {
                registerReceiver(serviceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter =
                new IntentFilter("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET");

            filter.addAction("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(this);

            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter =
                new IntentFilter("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver(this);

            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Brings the seek bar, times and buttons up to date with whatever the service is doing
        // right now.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is busy, cancels the refresh task, unbinds
     * the services, unregisters every receiver and stops the seek-bar updates.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        // Skipped while the manager is busy, so this save does not run alongside its own load or
        // expand work.
        if (playlistExpandable && !Audio66148_PlaylistManager.isBusy(this))
        {
            savePlaylist();
        }

        if (refreshTask != null)
        {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        if (serviceBound || bindRequested)
        {
            unbindService(audioConnection);
            unbindService(cacheConnection);
            cacheServiceBound = false;
            serviceBound = false;
            bindRequested = false;
        }

        if (serviceReceiver != null)
        {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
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

        // Pending seek updates are removed before the seek bar is dropped, so none run after the
        // screen stops; the cached title view is also cleared and will be looked up again.
        trackTitleView = null;
        if (seekBar != null)
        {
            seekBar.removeCallbacks(seekUpdater);
        }
        seekBar = null;

        // Clears the spinner and any deferred request for it.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }

    /**
     * Scroll offset of the track info description, captured in onSaveInstanceState and read back
     * in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The item whose metadata is being fetched; it is kept in the bundle so a recreated screen
     * knows a fetch was pending.
     */
    AudioItem trackInfoItem;
    private View trackInfoView;
    /**
     * Whether the track info dialog is open; it gates filling the dialog and capturing its scroll
     * offset.
     */
    boolean showingTrackInfo;

    /**
     * Cached title view; when it is null, updateSeekBar reloads the now-playing text, which is why
     * playTrack and onStop clear it.
     */
    private TextView trackTitleView;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Looked up again by each updateSeekBar call and nulled in onStop after its pending callbacks
     * are removed.
     */
    SeekBar seekBar;

    /**
     * The last title text set, whether or not a title view exists, so it can be saved and compared
     * with the no_track text.
     */
    String statusText;

    /**
     * The ticker is stopped on Preparing, Stopped and Playing, and started on Paused.
     */
    Ticker ticker = new Ticker(new AltBlinkRunnable(this));

    /**
     * Posted one second ahead by updateSeekBar while the service plays; the earlier posting is
     * removed first so only one is ever pending.
     */
    Runnable seekUpdater = new ProgressUpdater2(this);

    TrackInfoTask pendingTask;
    /**
     * Created on first use by showToast and then reused.
     */
    private Toast toast = null;

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, updates the
     * indicator, stores the mode name and shows the message if one is given. A null message, as
     * the menu items pass, shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }

        Playlist playlist2 = null;

        AudioService service = audioService;

        if (service != null)
        {
            playlist2 = service.getPlaylist();
        }

        if (playlist2 != null)
        {
            playlist2.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE)
            {
                // The service's playlist is reshuffled only when it differs from this screen's,
                // which was already shuffled above; for the same playlist, that avoids shuffling
                // twice.
                if (playlist == null || !playlist2.isSamePlaylist(playlist))
                {
                    playlist2.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs =
            getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity",
                                 MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE",
                                 mode.name());
                // commit writes synchronously, so getShuffleMode reads the new value right away.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Reads the stored repeat mode name, defaulting to OFF. valueOf throws
     * IllegalArgumentException for a stored name that is not a RepeatMode constant, and never
     * returns null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;

        SharedPreferences prefs =
            getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity",
                                 MODE_PRIVATE);
        if (prefs != null)
        {
            String modeName =
                prefs.getString("REPEAT_MODE",
                                RepeatMode.OFF.name());

            mode = RepeatMode.valueOf(modeName);
        }

        // Reached only when no preferences object is returned; it then prefers the playlist's
        // mode, then the service's, then OFF.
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
     * Same scheme as getRepeatMode with the PLAYLIST_MODE key and a SEQUENTIAL default, followed
     * by the same playlist, service, constant fallback chain.
     */
    final PlaylistMode getShuffleMode()
    {
        PlaylistMode mode = null;

        SharedPreferences prefs =
            getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity",
                                 MODE_PRIVATE);
        if (prefs != null)
        {
            String modeName =
                prefs.getString("PLAYLIST_MODE",
                                PlaylistMode.SEQUENTIAL.name());

            mode = PlaylistMode.valueOf(modeName);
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
     * Shows the on icon only for SHUFFLE; any other mode shows the off icon.
     */
    void updateShuffleIndicator(PlaylistMode mode)
    {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            switch (mode)
            {
                case SEQUENTIAL:
                {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE:
                {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default:
                {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                }
            }
        }
    }

    /**
     * One icon per repeat mode, with the off icon for anything unexpected.
     */
    void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            switch (mode)
            {
                case OFF:
                {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK:
                {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS:
                {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default:
                {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                }
            }
        }
    }

    /**
     * Pushes the mode to the service first, then to the local playlist, then updates the indicator
     * and stores the mode name under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        AudioService service = audioService;

        if (service != null)
        {
            service.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs =
            getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity",
                                 MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE",
                                 mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * statusText is updated even when no title view can be found, so the text is still saved and
     * compared later.
     */
    final void setTrackTitle(String title)
    {
        this.statusText = title;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * One Toast is reused and its text replaced, so quick successive messages update that one
     * toast; empty or null messages are dropped.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The argument is the service's playing or preparing state. Pause is shown only when that is
     * true and the service holds this playlist; for example, a Paused broadcast passes false, so
     * the play button shows.
     */
    private void updatePlayButtons(boolean preparing)
    {
        boolean showPause = preparing && isPlayingPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (showPause)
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
            if (showPause)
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
     * True only when the service is bound and holds a playlist that isSamePlaylist matches to this
     * screen's playlist.
     */
    final boolean isPlayingPlaylist()
    {
        boolean playing;

        AudioService service = audioService;

        playing = (service != null && this.playlist != null &&
                   this.playlist.isSamePlaylist(service.getPlaylist()));

        return playing;
    }

    // Tells whether a cached copy of the given track exists on disk.
    boolean isCached(String uri)
    {
        // False when the cache service is unbound or the uri is null or empty; otherwise the
        // service maps the uri to a file path, which is checked on disk.
        return cacheService != null && uri != null && uri.length() > 0
               && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Used to offer and allow the ringtone choice only on devices that can take calls.
     */
    private boolean hasPhoneSupport()
    {
        TelephonyManager telephony =
            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // Devices without a telephony radio report PHONE_TYPE_NONE.
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Moves the cursor, hands the playlist to the service and sends a play intent for the index
     * with autoplay off; nothing happens while the service is unbound.
     */
    void playTrack(int selected)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(selected);
        }

        // The row is read from the adapter at the same index, and a null row stops here without
        // starting playback.
        AudioItem item = (AudioItem)getListAdapter().getItem(selected);

        if (item != null)
        {
            AudioService service = audioService;

            if (service != null)
            {
                service.setPlaylist(playlist);
                service.refresh();
                service.setAutoPlay(false);
                Intent intent = new Intent(service.getPlayAction(),
                                           null, this, service.getClass());

                intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX",
                                selected);

                startService(intent);
                // Clearing the cached title view makes the next updateSeekBar fetch the new
                // now-playing text.
                trackTitleView = null;
                // When the service is not yet bound, the play intent also binds it; otherwise the
                // seek bar is refreshed right away.
                if (!serviceBound)
                {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    updateSeekBar();
                }
            }
        }
    }

    // Hands the new playlist to the service, keeping its current track when the playlist is the same one.
    private void switchPlaylist(Playlist newPlaylist)
    {
        // Without a bound service or a new playlist, nothing is handed over.
        if (audioService != null && newPlaylist != null)
        {
            Playlist previousPlaylist =
                audioService.getPlaylist();

            if (previousPlaylist != null)
            {
                Playlist.beginMerge();

                // When the service already holds this screen's own playlist object, only the
                // player state is copied.
                if (previousPlaylist != playlist)
                {
                    // A different playlist in the service is left alone; the method returns
                    // without handing over the new playlist.
                    if (!previousPlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }

                    int index =
                        previousPlaylist.getCurrentIndex();

                    // The previous current index is kept if it still points at the service's
                    // current item. Otherwise that item is looked up in the new playlist, first as
                    // an item and then by uri, and -1 means it was not found.
                    if (index == -1 || !AudioItem.isSame(previousPlaylist.getItem(index),
                                                              audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null)
                        {
                            index = newPlaylist.indexOf(item);

                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    // An index of -1, or any index outside the new playlist, leaves its current
                    // index untouched.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The new playlist takes the service's current player state before it replaces the
                // old one.
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Enables the seek bar only while the service plays this playlist. It sets the range, position
     * and times from the service, schedules the next update while playing, and resyncs the
     * play/pause buttons.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null)
        {
            if (audioService != null && isPlayingPlaylist())
            {
                seekBar.setEnabled(true);

                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null)
                    {
                        String trackTitle =
                            audioService.getNowPlayingText();

                        setTrackTitle(trackTitle);
                    }

                    int position =
                        audioService.getPosition();

                    // A position of -1 from the service is shown as 0:00; any other value is
                    // formatted by TimeFormatter.
                    if (position != -1)
                    {
                        seekBar.setProgress(position);

                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);

                        setCurrentTime("0:00");
                    }

                    int duration =
                        audioService.getDuration();

                    if (duration != -1)
                    {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }

                    // Updates keep ticking only while playing; the earlier posting is removed
                    // first so two updaters never run at once.
                    if (audioService.isPlaying())
                    {
                        seekBar.removeCallbacks(seekUpdater);
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));

                updatePlayButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Builds the text for one track. For example, title "Intro" with artist "Band" and no album or
     * year gives "Intro (Band)"; a remote item adds a space and its uri; an untitled item uses its
     * uri. The result is always wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem item)
    {
        String description = "";

        if (item != null)
        {
            String title = item.getTitle();

            if (title != null && title.length() > 0)
            {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Album, artist and year are joined in that order with ", " inside the
                // parentheses, skipping any that are missing.
                if (hasAlbum || hasArtist || hasYear)
                {
                    description += title + " (";

                    if (hasAlbum)
                    {
                        description += album;
                        if (hasArtist)
                        {
                            description += ", " + artist;
                        }
                        if (hasYear)
                        {
                            description += ", " + year;
                        }
                    }
                    else if (hasArtist)
                    {
                        description += artist;
                        if (hasYear)
                        {
                            description += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        description += year;
                    }

                    description += ")";
                }
                else
                {
                    description += title;
                }

                if (item.isRemote())
                {
                    if (description.length() > 0)
                    {
                        description += " ";
                    }

                    description += item.getUri();
                }
            }
            else
            {
                String uri = item.getUri();

                if (uri != null && uri.length() > 0)
                {
                    description += item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, description);
    }

    /**
     * Describes what the service is playing; if it has no track, the current playlist item is used
     * instead, and the app title is the last fallback.
     */
    private Intent createShareIntent()
    {
        Intent shareIntent = null;

        String description = "";

        AudioService service = audioService;

        if (service != null && service.hasTrack())
        {
            String title = service.getNowPlayingText();

            // The service's no_track placeholder is not shared as if it were a title.
            if (title != null && title.length() > 0
                && !title.equals(getString(R.string.no_track)))
            {
                description =
                    getString(R.string.listening_to, title);
            }

            AudioItem item = service.getCurrentItem();

            if (item != null)
            {
                if (item.isRemote())
                {
                    if (description.length() > 0)
                    {
                        description += " ";
                    }

                    description += item.getUri();
                }
            }
        }
        else
        {
            if (playlist != null)
            {
                if (playlist.getCurrentIndex() != -1)
                {
                    description =
                        describeTrack(playlist.getCurrentItem());
                }
            }
        }

        if (description.length() == 0)
        {
            String themeName =
                ThemeUtils.getAppTitle(this, themeId);
            description = getString(R.string.listening_to, themeName);
        }

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, description);

        return shareIntent;
    }

    /**
     * Starts an expansion. An empty playlist carrying the name, stored modes and owner is handed
     * to the manager, and the intent sends the resource array ids and file name, with saving
     * turned on after expansion.
     */
    final void expandPlaylist()
    {
        Intent intent =
            new Intent("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.action.EXPAND",
                       null, getApplicationContext(),
                       Audio66148_PlaylistManager.class);

        Playlist playlist =
            new PlaylistExpander(this)
                        .setName("Audio66148/playlist_481261_511117_66148")
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();

        if (playlist != null)
        {
            // The playlist shell goes through the manager's static slot, because the intent
            // carries only resource ids and flags.
            Audio66148_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Audio66148_track_files);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Audio66148_track_titles);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Audio66148_track_descriptions);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Audio66148_track_types);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME",
                            "Audio66148_playlist.json");
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            true);
            startService(intent);

            showRefreshProgress();
        }
        else
        {
            // If no playlist could be built, the user is told and the list is refreshed with the
            // current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            updateListAdapter(this.getListView());
        }
    }

    /**
     * Publishes this screen's playlist through the manager's static slot before starting the
     * service, because the SAVE intent carries only the file name.
     */
    final void savePlaylist()
    {
        Intent intent =
            new Intent("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.action.SAVE",
                       null, this, Audio66148_PlaylistManager.class);

        intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME",
                        "Audio66148_playlist.json");
        Audio66148_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the manager to load the stored file if it is no older than maxAge. The result comes
     * back as a loaded or not-loaded broadcast, which PlaylistManagerReceiver handles.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent =
            new Intent("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.action.LOAD",
                       null, this, Audio66148_PlaylistManager.class);

        intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME",
                        "Audio66148_playlist.json");

        intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist. It then
     * restores the scroll position saved by savePlaybackPosition and, if requested, starts the
     * first track.
     */
    private void updateListAdapter(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio66148));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the row and pixel offset saved by savePlaybackPosition, defaulting to the
            // top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null)
            {
                int index =
                    prefs.getInt("listIndex", 0);
                int top =
                    prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }

            if (needsInitialSelection && playlist != null && audioService != null)
            {
                boolean containsPlaylist =
                    playlist.isSamePlaylist(audioService.getPlaylist());

                // The first track starts when the service was asked to autoplay, or when it holds
                // a track from a different playlist.
                if (audioService.isAutoPlayRequested() || (audioService.hasTrack() && !containsPlaylist))
                {
                    playTrack(0);
                }
                needsInitialSelection = false;
            }
        }
    }

    /**
     * Shows the spinner in the refresh item when the menu exists. Otherwise it records the
     * request, and onCreateOptionsMenu shows the spinner when it runs.
     */
    private void showRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        }
        else
        {
            // The menu is not ready yet; show the progress once it is created.
            progressVisible = true;
        }
    }

    /**
     * Clears the spinner if shown and cancels any deferred request.
     */
    final void hideRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }

        progressVisible = false;
    }

    /**
     * Saves the first visible row and its pixel offset; for example, row 12 scrolled 30 pixels up
     * stores listIndex 12 and listTop -30. With a playlist, it also saves the player state name
     * and current index.
     */
    private void savePlaybackPosition()
    {
        int index =
            getListView().getFirstVisiblePosition();
        View firstRow =
            getListView().getChildAt(0);
        int top =
            (firstRow == null ? 0 : firstRow.getTop());

        SharedPreferences prefs =
            getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null)
                {
                    editor.putString("playerState",
                                     playlist.getPlayerState().name());
                    editor.putInt("currentTrack",
                                  playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Looks the label up once and caches it; nothing happens if the layout has no total-time view.
     */
    private void setTotalTime(String time)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(time);
        }
    }

    /**
     * Same lazy lookup for the elapsed-time label, which the receiver and updateSeekBar also
     * write.
     */
    void setCurrentTime(String time)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names and throws for any other type.
     */
    private String getRingtoneTypeName(int type)
    {
        String ringtoneTypeName;

        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
            {
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION:
            {
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM:
            {
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return ringtoneTypeName;
    }

    /**
     * Hands a track to SetRingtoneService as a ringtone, notification or alarm sound. It first
     * requires mounted external storage, a valid index, a non-live track and, for ringtones only,
     * a phone radio; each failed check shows its own toast.
     */
    private void setAsSound(int selected, int ringtoneType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item =
                    (playlist.isValidIndex(selected) ? playlist.getItem(selected) : null);

                if (item != null)
                {
                    if (!item.getTrackType().isLiveStream())
                    {
                        if (hasPhoneSupport() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
                        {
                            // The service receives the item, the playlist folder and the sound
                            // type; its result broadcasts reach SetRingtoneReceiver.
                            Intent ringtoneService =
                                new Intent(this, SetRingtoneService.class);
                            ringtoneService.putExtra(
                                "fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_ITEM",
                                item);
                            ringtoneService.putExtra(
                                "fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                            ringtoneService.putExtra(
                                "fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);

                            startService(ringtoneService);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        String ringtoneTypeName =
                            getRingtoneTypeName(ringtoneType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                                       ringtoneTypeName), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                           ringtoneTypeName), Toast.LENGTH_LONG).show();
        }
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        Audio66148 activity;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Audio66148 activity = this.activity;
        }
    }

    /**
     * Updates the controls from playback broadcasts; every broadcast is ignored unless the service
     * is playing this screen's playlist.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        final Audio66148 activity;

        public AudioServiceReceiver(Audio66148 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Audio66148 activity = this.activity;

            String action = intent.getAction();

            if (activity.isPlayingPlaylist())
            {
                if ("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED".equals(action))
                {
                    String state =
                        intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.STATE");

                    int playerType = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);

                    switch (PlayerState.valueOf(state))
                    {
                        // Preparing shows the new title, switches to the pause button, stops the
                        // ticker with the time visible and resets the position to 0:00.
                        case Preparing:
                        {
                            if (activity.audioService != null)
                            {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }

                            activity.updatePlayButtons(true);

                            if (activity.ticker != null && activity.currentTimeView != null)
                            {
                                activity.ticker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            if (activity.seekBar != null)
                            {
                                activity.seekBar.setProgress(0);
                            }

                            activity.setCurrentTime("0:00");

                            break;
                        }
                        // Stopped resets the bar and time and shows the play button. It also
                        // blanks the title unless the title already shows the no_track text.
                        case Stopped:
                        {
                            if (activity.seekBar == null)
                            {
                                activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null)
                            {
                                activity.seekBar.setProgress(0);
                            }

                            activity.setCurrentTime("0:00");

                            activity.updatePlayButtons(false);

                            if (activity.ticker != null && activity.currentTimeView != null)
                            {
                                activity.ticker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            if (activity.statusText != null)
                            {
                                if (!activity.statusText.equals(activity.getString(R.string.no_track)))
                                {
                                    activity.setTrackTitle("");
                                }
                            }

                            break;
                        }
                        // Playing resyncs the bar from the service and makes sure the time is
                        // visible and steady.
                        case Playing:
                        {
                            activity.updateSeekBar();

                            activity.updatePlayButtons(true);

                            if (activity.ticker != null && activity.currentTimeView != null)
                            {
                                activity.ticker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            break;
                        }
                        // Paused shows the play button and starts the ticker, the only state that
                        // starts it.
                        case Paused:
                        {
                            activity.updatePlayButtons(false);

                            if (activity.ticker != null)
                            {
                                activity.ticker.start();
                            }

                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }

                    // Every state change redraws the rows so the current track's marking follows
                    // the player.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED".equals(action))
                {
                    // Position updates move the bar and the elapsed time; a missing extra counts
                    // as 0.
                    if (activity.seekBar != null)
                    {
                        int data =
                            intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.SEEK_POSITION",
                                               0);

                        activity.seekBar.setProgress(data);

                        activity.setCurrentTime(TimeFormatter.format(data));
                    }
                }
                else if ("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    String title =
                        intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.NOW_PLAYING_TEXT");

                    // An empty text shows no_track. While the service is stopped, a new text is
                    // blanked unless the title already shows no_track, which keeps a stopped
                    // screen from showing a stale title.
                    if (title == null || title.length() == 0)
                    {
                        title = activity.getString(R.string.no_track);
                    }
                    else
                    {
                        if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped)
                        {
                            if (activity.statusText != null)
                            {
                                if (!activity.statusText.equals(activity.getString(R.string.no_track)))
                                {
                                    title = "";
                                }
                            }
                        }
                    }

                    activity.setTrackTitle(title);
                }
                else if ("fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED".equals(action))
                {
                    // Track changes need no handling here.
                }
                else if ("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR".equals(action))
                {
                    // A playback error message replaces the title, and a null message leaves it
                    // unchanged.
                    String errorMessage =
                        intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.ERROR_MESSAGE");

                    if (errorMessage != null)
                    {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Reacts to the manager's results: it adopts a loaded or expanded playlist, starts an
     * expansion when no stored playlist could be loaded, and clears the spinner on expansion
     * errors.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Audio66148 activity;

        public PlaylistManagerReceiver(Audio66148 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before this screen's playlist is replaced: true when the service is
                // bound and holds either no playlist or the same one as the old local playlist.
                boolean playlistChanged =
                    (activity.audioService != null &&
                     (activity.audioService.getPlaylist() == null ||
                      activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode shuffleMode = activity.getShuffleMode();

                Playlist playlist =
                    Audio66148_PlaylistManager.getCurrentPlaylist();

                if (playlist != null)
                {
                    activity.playlist = playlist;

                    // The stored repeat and shuffle choices override whatever the loaded playlist
                    // carried.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(shuffleMode);

                    activity.switchPlaylist(activity.playlist);

                    activity.updateListAdapter(activity.getListView());

                    activity.updateShuffleIndicator(activity.getShuffleMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());

                    // The adopted playlist is written back to the manager's file right away.
                    activity.savePlaylist();

                    if (playlistChanged)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }

                    activity.updateSeekBar();

                    if (activity.audioService != null)
                    {
                        if (activity.isPlayingPlaylist())
                        {
                            PlayerState state = activity.audioService.getState();

                            // A paused service gets the blinking time restarted, just as a Paused
                            // state broadcast would.
                            if (state == PlayerState.Paused)
                            {
                                if (activity.ticker != null)
                                {
                                    activity.ticker.start();
                                }
                            }
                        }
                    }
                }
            }
            else if ("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // When nothing stored could be loaded, the playlist is rebuilt by expanding it
                // from resources.
                activity.expandPlaylist();
            }
            else if ("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same adoption as the loaded case but without saving, since the expand intent
                // asked the manager to save. The spinner is cleared even when no playlist was
                // delivered.
                boolean playlistChanged =
                    (activity.audioService != null &&
                     (activity.audioService.getPlaylist() == null ||
                      activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode shuffleMode = activity.getShuffleMode();

                Playlist playlist =
                    Audio66148_PlaylistManager.getCurrentPlaylist();

                if (playlist != null)
                {
                    activity.playlist = playlist;

                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(shuffleMode);

                    activity.switchPlaylist(activity.playlist);

                    activity.updateListAdapter(activity.getListView());

                    activity.updateShuffleIndicator(activity.getShuffleMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());

                    if (playlistChanged)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }

                activity.hideRefreshProgress();
            }
            else if ("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
                // Saving needs no feedback.
            }
            else if ("fr.lornelio.musicinstrumentalmp3.Audio66148.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // Only ERROR_EXPANDING changes anything here, by clearing the spinner; other
                // statuses and a missing status are ignored.
                String value =
                    intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS");

                if (value != null)
                {
                    PlaylistStatus status =
                        PlaylistStatus.valueOf(value);

                    switch (status)
                    {
                        case ERROR_EXPANDING:
                        {
                            activity.hideRefreshProgress();
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives SetRingtoneService's success and error broadcasts; neither one changes anything on
     * screen.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Audio66148 activity;

        public SetRingtoneReceiver(Audio66148 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                // Ignored.
            }
            else if ("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR".equals(action))
            {
                // Ignored.
            }
        }
    }
}
