/*
 * Runs a list screen for one built-in playlist with play, pause, previous, next, shuffle and
 * repeat controls, handing playback to a bound AudioService and downloads to a bound
 * AudioCacheService. The playlist either comes from the PlaylistManager service, which loads a
 * saved JSON file or expands the resource arrays and answers through broadcasts to the nested
 * receiver classes, or is built straight from those arrays when it can't be expanded. onStart
 * binds both services and registers three receivers and onStop undoes each, so receiver-driven UI
 * updates only happen between the two. Shuffle and repeat modes live in the shared "AudioActivity"
 * preferences, read back by getPlaylistMode and getRepeatMode, while the list scroll position
 * lives in the activity's own preferences. Track info lookups start when the progress dialog is
 * prepared, and the info dialog shows the values held in the trackInfo fields.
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

/**
 * A list activity that plays the tracks of a playlist.
 */
public class Audio66145 extends SherlockListActivity implements View.OnClickListener
{
    // Non-UI objects:
    private Audio66145$PlaylistManagerReceiver     playlistReceiver;                    // receives intents from playlist manager service

    // UI objects:
    int                      themeId                     = -1;
    /**
     * Overwritten in onStart from PodcastPreferences, so STREAM only holds until the first
     * onStart.
     */
    private PlayerType       preferredPlayerType         = PlayerType.STREAM;
    private Toast            statusToast                 = null;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; the receivers
     * compare it with the no_track string, and it is saved and restored under "StatusText".
     */
    String                   statusText;
    private View             trackInfoView;
    /**
     * Scroll offset of the track info dialog's scroll view, captured in onSaveInstanceState only
     * while that dialog is showing, and read back in onCreate with 0 as default.
     */
    int                      trackInfoScrollY;
    /**
     * The track info values are restored in onCreate and saved in onSaveInstanceState;
     * onPrepareDialog shows each non-empty one and hides the heading, divider and text of any null
     * or empty one.
     */
    String                   trackInfoTitle;
    String                   trackInfoAlbum;
    String                   trackInfoArtist;
    String                   trackInfoYear;
    String                   trackInfoShoutcast;
    String                   trackInfoDescription;
    /**
     * Read by onPrepareDialog to decide whether to fill the track info view; saved under
     * "ShowingTrackInfo", and when restored as true it makes onCreate ask for the saved playlist
     * with a max age of 0.
     */
    boolean                  showingTrackInfo;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause clears it.
     */
    private boolean          retainingConfig;
    boolean                  timeShownNext            = false;

    // AudioService objects and related:
    AudioService             audioService                = null;
    AudioCacheService        audioCacheService           = null;
    /**
     * The connection objects handed to bindService in onStart, with the playback one also used by
     * playTrackAt; the same instances must be passed to unbindService in onStop.
     */
    private ServiceConnection serviceConnection          = new PlaybackServiceConnectionAlt(this);
    private ServiceConnection cacheServiceConnection     = new CacheServiceConnectionAlt(this);
    /**
     * Tested together with bindRequested so that onStart and playTrackAt do not bind a second
     * time; onStop clears both flags.
     */
    boolean                  serviceBound                = false;
    boolean                  cacheServiceBound;
    /**
     * Set as soon as a bind is asked for, before the connection reports back, so another onStart
     * in between doesn't bind again; cleared only in onStop after unbinding.
     */
    private boolean          bindRequested               = false;
    /**
     * Started when the player is paused and stopped when it prepares, plays or stops; stopTicker
     * also makes the current-time view visible again.
     */
    Ticker                   ticker                      = new Ticker(new VisibilityBlinkTaskAlt(this));
    /**
     * Posted on the seek bar one second ahead by refreshSeekBar while the service plays; it is
     * removed before each repost so at most one is pending, and removed again in onStop.
     */
    Runnable                 progressUpdater             = new ProgressUpdateTaskAlt(this);
    /**
     * Looked up again on every refreshSeekBar and set to null in onStop, so every other user
     * checks it for null first.
     */
    SeekBar                  seekBar;
    TextView                 timeCurrentView;
    private TextView         timeTotalView;
    private TextView         trackTitleView;
    private ImageButton      playButton;
    private ImageButton      pauseButton;
    TrackInfoTask            trackInfoTask;                                 // gets the track info of the pending item
    AudioItem                pendingTrackInfoItem;                          // while getting track info but not showing dialog

    // Playlist object:
    Playlist                 playlist;
    /**
     * When true, the next updateListView with a bound service and a playlist may start track 0 and
     * then clears it; onCreate resets it to false before any load is requested.
     */
    boolean                  pendingPlaylistLoad;
    PlaylistStore            playlistLoader;

    // Audio broadcast receiver:
    private Audio66145$AudioServiceReceiver        audioServiceReceiver;
    /**
     * The ringtone, notification and alarm flags gate both the context menu entries in
     * onCreateContextMenu and the matching handlers in onContextItemSelected.
     */
    private boolean          ringtoneEnabled             = true;
    private Audio66145$SetRingtoneReceiver         ringtoneReceiver;
    private boolean          notificationEnabled         = true;
    private boolean          alarmEnabled                = true;

    // UI settings:
    private boolean          shareEnabled                = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of giving it a share intent.
     */
    private boolean          shareMenuEnabled            = true;
    /**
     * Whether PlaylistManager can expand the track arrays; it decides in onCreate between loading
     * through the service and building the playlist locally, gates the work in onRestart and the
     * save in onStop, and is saved as "PlaylistIsExpandable".
     */
    private boolean          playlistExpandable;

    // Background objects:
    private static ActionBarHelper sThemeManager         = new ActionBarHelper();
    private ImageView        backgroundImage             = null;
    /**
     * Created with the activity on the main thread, so the track info error callbacks posted to it
     * run there after onPrepareDialog returns.
     */
    private final Handler    handler                     = new Handler();
    private BackgroundTask   backgroundTask;

    private static boolean   sEnabled                    = true;

    // Restored and saved objects:
    private Parcelable       listState;
    /**
     * The refresh action item; null until onCreateOptionsMenu runs, and null again when that
     * method removes the refresh item.
     */
    private MenuItem         refreshMenuItem;
    /**
     * Remembers a spinner request made while refreshMenuItem was null, so onCreateOptionsMenu can
     * show it later; saved as "StartProgressWhenActionReady".
     */
    private boolean          refreshSpinning;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set in onCreate from
     * playlistExpandable or restored from saved state.
     */
    private boolean          needRefreshAction;
    /**
     * Added to list positions to get playlist indexes in the click, context menu and context item
     * handlers.
     */
    private int              listOffset;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then or when no display is
     * returned.
     */
    private int              displayRotation             = -1;

    /**
     * Builds share text for one track: the title with any non-empty album, genre and year in
     * brackets, then the address when the item is remote, all wrapped in the listening_to string.
     * Example: title "Rain", no album, genre "Jazz", year "1999" gives "Rain (Jazz, 1999)". With
     * no title the address alone is used, and with a null item the label is empty but the
     * listening_to text still wraps it.
     */
    private String buildTrackLabel(AudioItem trackItem)
    {
        String trackLabel = "";
        if (trackItem != null)
        {
            String title = trackItem.getTitle();
            if ((title != null) && (title.length() > 0))
            {
                // Append any of album, genre and year that the track has
                String album = trackItem.getAlbum();
                String genre = trackItem.getGenre();
                String year = trackItem.getYear();
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasGenre = ((genre != null) && (genre.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));

                // Create string like "Title (Album, Genre, Year)"
                trackLabel = title;
                // Brackets are added only when at least one part is present, and commas go only
                // between present parts, so "Rain" with only a year becomes "Rain (1999)".
                if (hasAlbum || hasGenre || hasYear)
                {
                    trackLabel += " (";
                    if (hasAlbum)
                    {
                        trackLabel += album;
                        if (hasGenre)
                        {
                            trackLabel += ", " + genre;
                        }
                        if (hasYear)
                        {
                            trackLabel += ", " + year;
                        }
                    }
                    else if (hasGenre)
                    {
                        trackLabel += genre;
                        if (hasYear)
                        {
                            trackLabel += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        trackLabel += year;
                    }
                    trackLabel += ")";
                }

                // Append the track's address if it is meant to be shared
                if (trackItem.isRemote())
                {
                    if (trackLabel.length() > 0)
                    {
                        trackLabel += " ";
                    }
                    trackLabel += trackItem.getUri();
                }
            }
            else
            {
                // Without a title, fall back to the track's address
                title = trackItem.getUri();
                // The address becomes the label only when it is non-empty; an item with neither
                // title nor address leaves the label empty.
                if ((title != null) && (title.length() > 0))
                {
                    trackLabel = trackItem.getUri();
                }
            }
        }

        // Insert the label into the "listening to" text:
        return getString(R.string.listening_to, trackLabel);
    }
    /**
     * Checks, in order, that external storage is mounted, that there is a playlist, that the index
     * is valid, that the track isn't a live stream and, for ringtones only, that the device has
     * telephony; each failure shows its own long toast. On success SetRingtoneService does the
     * work with the item, the playlist folder and the type, and its result broadcasts reach
     * SetRingtoneReceiver.
     */
    private void setRingtoneFromItem(int itemIndex, int ringtoneType)
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // Try to set the ringtone, notification sound or alarm sound
            if (playlist != null)
            {
                AudioItem ringtone = null;
                // An out-of-range index leaves ringtone null and falls through to the "could not
                // get selected item" toast.
                if (playlist.isValidIndex(itemIndex))
                {
                    ringtone = playlist.getItem(itemIndex);
                }
                if (ringtone != null)
                {
                    if (ringtone.getTrackType().isLiveStream())
                    {
                        // Attempt to set ringtone from a live stream; not possible
                        String typeName = ringtoneTypeName(ringtoneType);
                        // ringtoneTypeName throws for anything but the three RingtoneManager
                        // types, which are the only values onContextItemSelected passes here.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                    {
                        // Attempt to set ringtone on a non-telephony device:
                        // cannot set ringtone but notification sound and alarm sound are OK
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Start service to carry out this potentially lengthy operation
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_ITEM", ringtone);
                        intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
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
            String typeName = ringtoneTypeName(ringtoneType);
            String message = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Asks PlaylistManager to load the saved playlist file if it is no older than maxAgeMillis;
     * the answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter
     * makes the receiver expand the arrays instead.
     */
    private void startPlaylistLoad(long maxAgeMillis)
    {
        Intent menuIntent = new Intent(
                "fr.lornelio.musicinstrumentalmp3.Audio66145.PlaylistManager.action.LOAD",
                null,
                this,
                Audio66145_PlaylistManager.class);
        menuIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", "Audio66145_playlist.json");
        menuIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(menuIntent);
    }
    /**
     * Shows the current playlist in listView, creating the adapter on first use and otherwise only
     * swapping its playlist, then scrolls back to the position savePlayerState stored. If a load
     * is pending and the service is bound, it plays index 0 when the service asks for autoplay or
     * already has a track from another playlist, and it always clears the pending flag once it
     * gets that far. A null listView does nothing at all.
     */
    void updateListView(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio66145);
                setListAdapter(listAdapter);
            }
            else
            {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(playlist);
                }
            }

            // Restore the saved list position
            SharedPreferences playerState = getPreferences(0);
            if (playerState != null)
            {
                int listIndex = playerState.getInt("listIndex", 0);
                int listTop = playerState.getInt("listTop", 0);
                // Example: a stored listIndex of 12 and listTop of -30 put row 12 thirty pixels
                // above the top edge, as it was when saved; with nothing stored the list starts at
                // row 0.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Start playing the first track if a load asked for it
            if (pendingPlaylistLoad && (playlist != null) && (audioService != null))
            {
                boolean thisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // With no autoplay request and no current track, the playlist is only shown, not
                // started.
                if (audioService.isAutoPlayRequested() || (audioService.hasTrack() && !thisPlaylist))
                {
                    playTrackAt(0);
                }
                pendingPlaylistLoad = false;
            }
        }
    }
    /**
     * Unknown modes fall back to the shuffle-off picture; nothing happens if the indicator isn't
     * in the layout.
     */
    private void updateShuffleIcon(PlaylistMode mode)
    {
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null)
        {
            switch (mode)
            {
            case SEQUENTIAL:
                shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }
    /**
     * Applies newMode to this list's playlist and to the service's playlist, stores it for
     * getPlaylistMode and shows prompt if it is non-empty. Turning shuffle on reshuffles this
     * playlist first; the service's playlist is reshuffled only when its order differs from this
     * one, so a shared playlist keeps the order just made. With no local playlist the service's
     * playlist is always reshuffled when shuffle is turned on.
     */
    private void setShuffleMode(PlaylistMode newMode, String prompt)
    {
        // Apply the new shuffle mode to this list's playlist and to the service's playlist
        if (playlist != null)
        {
            playlist.setPlaylistMode(newMode);
            if (newMode == PlaylistMode.SHUFFLE)
            {
                // Make sure the list of shuffled tracks is current
                playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null)
        {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null)
        {
            // It's always ok to change the mode of the service's playlist
            // but it is only shuffled when it doesn't match this playlist
            audioServicePlaylist.setPlaylistMode(newMode);
            if (newMode == PlaylistMode.SHUFFLE)
            {
                boolean shuffle = true;
                if (playlist != null)
                {
                    shuffle = !audioServicePlaylist.hasSameOrder(playlist);
                }
                if (shuffle)
                {
                    // Make sure the list of shuffled tracks is current
                    audioServicePlaylist.shuffle();
                }
            }
        }

        // Update the icons and preferences and notify the user
        updateShuffleIcon(newMode);
        // Stored under PLAYLIST_MODE as the enum name, the same key and file getPlaylistMode
        // reads; commit writes before the toast is shown.
        SharedPreferences modePrefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if (modePrefs != null)
        {
            SharedPreferences.Editor editor = modePrefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if ((prompt != null) && (prompt.length() > 0))
        {
            showToast(prompt);
        }
    }
    /**
     * Maps each repeat mode to its indicator picture, with unknown modes shown as off; nothing
     * happens if the indicator is absent.
     */
    private void updateRepeatIcon(RepeatMode mode)
    {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null)
        {
            switch (mode)
            {
            case OFF:
                repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }
    /**
     * Same pattern as setShuffleMode: the service gets the mode directly, this list's playlist
     * gets it too, and REPEAT_MODE is stored for getRepeatMode. The options menu passes a null
     * prompt, so no toast appears for changes made there.
     */
    private void setRepeatMode(RepeatMode newMode, String prompt)
    {
        // Apply the new repeat mode to the service and to this list's playlist
        if (audioService != null)
        {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(newMode);
        }

        // Update the icons and preferences and notify the user
        updateRepeatIcon(newMode);
        SharedPreferences modePrefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if (modePrefs != null)
        {
            SharedPreferences.Editor editor = modePrefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if ((prompt != null) && (prompt.length() > 0))
        {
            showToast(prompt);
        }
    }
    /**
     * Reuses a single Toast, created on first use, so quick repeated mode changes replace its text
     * rather than queueing several toasts; empty or null prompts are ignored.
     */
    private void showToast(String prompt)
    {
        if ((prompt != null) && (prompt.length() > 0))
        {
            if (statusToast == null)
            {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null)
            {
                statusToast.setText(prompt);
                statusToast.show();
            }
        }
    }
    /**
     * The pause button is shown only when isPlaying is true and the service plays this playlist;
     * in every other case the play button is shown, so exactly one of the two is visible when both
     * exist. Each button is looked up on demand while its field is still null.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        // Configure the music controls
        boolean onPlayer = false; // assume not playing or playing from some other list
        if (isPlaying)
        {
            if (isPlayingThisPlaylist())
            {
                // the AudioService is playing an item of this ListView
                onPlayer = true;
            }
        }

        // show a different play/pause button depending on whether the player is active
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (onPlayer)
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
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (onPlayer)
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
     * Makes position this list's current track, hands the playlist to the service with autoplay
     * off and starts the service's play action with TRACK_INDEX. A list adapter must already be
     * set, since the item is read from getListAdapter without a null check; with no item or no
     * service nothing is sent.
     */
    void playTrackAt(int position)
    {
        if (playlist != null)
        {
            // Select the track in this list
            playlist.setCurrentIndex(position);
        }

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if ((audioItem != null) && (audioService != null))
        {
            // Hand this list's playlist to the audio service
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            // Set the track number and let the audio service play it
            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the title view makes the next refreshSeekBar fetch the now-playing text
            // from the service.
            trackTitleView = null;
            // If the service isn't bound yet, the same play intent is used to bind and the seek
            // bar is refreshed later; otherwise it is refreshed right away.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            }
            else
            {
                refreshSeekBar();
            }
        }
    }
    /**
     * Moves the service to newPlaylist while keeping its place. When the service holds a different
     * object that is the same playlist, the current track's index is carried over: the service's
     * own index if it still points at the current item, else the item's index in newPlaylist, else
     * the index of its address. Example: the service is at 3 but its current item sits at 5 in
     * newPlaylist, so newPlaylist's current index becomes 5. If the service holds an unrelated
     * playlist nothing is installed; if it holds none, newPlaylist is installed directly.
     */
    void syncPlaylist(Playlist newPlaylist)
    {
        // Sync the AudioService's playlist with the new one
        if ((audioService != null) && (newPlaylist != null))
        {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null)
            {
                Playlist.beginMerge();
                // Identity check against this list's playlist: when the service already holds that
                // very object, the index search is skipped and only the player state is copied.
                if (audioServicePlaylist != playlist)
                {
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }

                    // Track down the position of the current audio item in the new playlist
                    int i = audioServicePlaylist.getCurrentIndex();
                    if ((i == -1) || !AudioItem.isSame(audioServicePlaylist.getItem(i),
                            audioService.getCurrentItem()))
                    {
                        AudioItem existingItem = audioService.getCurrentItem();
                        if (existingItem != null)
                        {
                            // Search by item, then by address
                            i = newPlaylist.indexOf(existingItem);
                            if (i == -1)
                            {
                                i = newPlaylist.indexOfUri(existingItem.getUri());
                            }
                        }
                        else
                        {
                            i = -1;
                        }
                    }
                    // An index of -1 from both searches fails isValidIndex, leaving newPlaylist's
                    // own current index unchanged.
                    if (newPlaylist.isValidIndex(i))
                    {
                        newPlaylist.setCurrentIndex(i);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }

            // Install the new playlist in AudioService
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    /**
     * Keeps the total-time view after its first successful lookup; a missing view is looked up
     * again on the next call.
     */
    private void setTotalTime(String timeText)
    {
        if (timeTotalView == null)
        {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null)
        {
            timeTotalView.setText(timeText);
        }
    }
    /**
     * Display name for a RingtoneManager type, inserted into the error toasts; any other value
     * throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        String result;
        switch (ringtoneType)
        {
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }
    void setCurrentTime(String timeText)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(timeText);
        }
    }
    /**
     * Stores the text in statusText before touching the view, so it is saved in instance state and
     * seen by the receivers even when no title view exists.
     */
    final void setTrackTitle(String titleText)
    {
        statusText = titleText;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(titleText);
        }
    }
    /**
     * Starts an EXPAND request to PlaylistManager for the four track resource arrays, saving the
     * result to the playlist JSON file afterwards, and shows the refresh spinner. The initial
     * playlist, carrying the stored modes and this class name as owner, is handed over through the
     * manager's static current playlist before the service starts. The receiver hides the spinner
     * on PLAYLIST_EXPANDED or an ERROR_EXPANDING status; if the builder returns null, a toast is
     * shown and the list keeps its current playlist.
     */
    final void expandPlaylist()
    {
        Intent menuIntent = new Intent(
                "fr.lornelio.musicinstrumentalmp3.Audio66145.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio66145_PlaylistManager.class);
        Playlist initialPlaylist = new PlaylistExpander(this)
                .setName("Audio66145/playlist_481261_511117_66145")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(this.getClass().getName())
                .build();
        if (initialPlaylist != null)
        {
            Audio66145_PlaylistManager.setCurrentPlaylist(initialPlaylist);
            menuIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio66145_track_files);
            menuIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio66145_track_titles);
            menuIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio66145_track_descriptions);
            menuIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio66145_track_types);
            menuIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME",
                    "Audio66145_playlist.json");
            menuIntent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(menuIntent);
            showRefreshSpinner();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }
    /**
     * Reads REPEAT_MODE from the shared "AudioActivity" preferences, defaulting to OFF when the
     * key is absent; valueOf throws for a stored string that isn't a RepeatMode name. The
     * fallbacks to the playlist, then the service, then OFF apply only when no preferences object
     * comes back.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences modePrefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if (modePrefs != null)
        {
            // Read the saved repeat mode
            repeatMode = RepeatMode.valueOf(modePrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                // Use the mode that the audio service is using
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }
    /**
     * Same lookup as getRepeatMode but for PLAYLIST_MODE, defaulting to SEQUENTIAL, with the same
     * fallbacks and the same exception for an unknown stored name.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistMode = null;
        SharedPreferences modePrefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if (modePrefs != null)
        {
            // Read the saved playlist mode
            playlistMode = PlaylistMode.valueOf(modePrefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                // Use the mode that the audio service is using
                playlistMode = audioService.getPlaylistMode();
            }
            else
            {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }
    /**
     * Stores the first visible row and its pixel offset for updateListView to restore, plus the
     * playlist's player state name and current index when there is a playlist. Example: if row 12
     * is first and scrolled 30 pixels up, it saves 12 and -30. An empty list has no first child,
     * so the offset stays 0.
     */
    private void savePlayerState() // UI side
    {
        // Save the ListView item position
        int listIndex = getListView().getFirstVisiblePosition();

        // Save the ListView item offset
        int listTop = 0;
        View firstVisible = getListView().getChildAt(0);
        if (firstVisible != null)
        {
            listTop = firstVisible.getTop();
        }

        // Save list state:
        SharedPreferences playerState = getPreferences(0);
        if (playerState != null)
        {
            SharedPreferences.Editor editor = playerState.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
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
     * True only when the service is bound, there is a playlist and the service's playlist is the
     * same playlist; the receivers and the controls use it to ignore or redirect work meant for
     * other lists.
     */
    final boolean isPlayingThisPlaylist()
    {
        boolean playingThisPlaylist = (audioService != null) && (playlist != null)
                        && playlist.isSamePlaylist(audioService.getPlaylist());
        return playingThisPlaylist;
    }
    /**
     * Does nothing until the current-time view has been looked up; after stopping, the time view
     * is set visible.
     */
    void stopTicker()
    {
        if ((ticker != null) && (timeCurrentView != null))
        {
            ticker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Returns true if no TelephonyManager can be obtained, and otherwise true unless the phone
     * type is NONE. A false result hides the ringtone menu entry and blocks ringtone setting.
     */
    private boolean hasTelephony()
    {
        boolean hasTelephony = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
        {
            hasTelephony = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return hasTelephony;
    }
    /**
     * Builds the text/plain share intent from, in order: the service's current track (its
     * now-playing text unless empty or no_track, plus the address when remote), else this list's
     * current track label, else the app title. Example: a remote service track titled "Rain" gives
     * the listening_to text for "Rain", a space and the address.
     */
    private Intent createShareIntent()
    {
        String message = "";
        if ((audioService != null) && audioService.hasTrack())
        {
            // Make a shareable message appropriate for the current track
            String trackTitle = audioService.getNowPlayingText();
            if ((trackTitle != null) && (trackTitle.length() > 0)
                    && !(trackTitle.equals(getString(R.string.no_track))))
            {
                message = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if ((audioItem != null) && audioItem.isRemote())
            {
                if (message.length() > 0)
                {
                    message += " ";
                }
                message += audioItem.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
            // Use the label of this list's current track
            AudioItem trackItem = playlist.getCurrentItem();
            message = this.buildTrackLabel(trackItem);
        }
        // Empty when nothing is current, or when the service's track has neither a usable title
        // nor a remote address.
        if (message.length() == 0)
        {
            // No current track
            String activity = ThemeUtils.getAppTitle(this, themeId);
            message = getString(R.string.listening_to, activity);
        }

        // Create the share intent object and return it
        Intent shareIntent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
    }
    /**
     * If the refresh item exists, its action view becomes the progress layout now and no request
     * is kept; otherwise the request waits in refreshSpinning for onCreateOptionsMenu.
     */
    private void showRefreshSpinner()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        }
        else
        {
            refreshSpinning = true;
        }
    }
    /**
     * Resets progress and the current time to zero; the Stopped broadcast uses it.
     */
    void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    /**
     * Clears both the spinner and any pending request; before the menu exists it only clears the
     * flag.
     */
    final void hideRefreshSpinner()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        refreshSpinning = false;
    }
    /**
     * Re-reads the seek bar and, when the service plays this playlist, enables it, sets its max to
     * the duration, shows the position and total time, schedules progressUpdater while playing and
     * installs the seek listener; otherwise it disables the bar. A position or duration of -1 is
     * shown as 0:00. When the service has no track, progress goes to 0 and the time texts are left
     * as they were.
     */
    final void refreshSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar); // look the view up again
        if (seekBar != null)
        {
            if ((audioService != null) && isPlayingThisPlaylist())
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    // trackTitleView is null after playTrackAt and onStop, so the title is
                    // refilled from the service only in those cases.
                    if (trackTitleView == null)
                    {
                        // Launching a track clears the track title view
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1)
                    {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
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
                    if (audioService.isPlaying())
                    {
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                // A new listener object is installed on every refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }
    /**
     * Sends a SAVE request for the playlist JSON file; the playlist to write reaches the manager
     * through its static current playlist, which must be set before the service starts.
     */
    final void savePlaylistFile()
    {
        // Save list state:
        Intent intent = new Intent(
                "fr.lornelio.musicinstrumentalmp3.Audio66145.PlaylistManager.action.SAVE",
                null,
                this,
                Audio66145_PlaylistManager.class);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", "Audio66145_playlist.json");
        Audio66145_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    void startTicker()
    {
        if (ticker != null)
        {
            ticker.start();
        }
    }
    /**
     * Redraws both indicators from the stored preferences, not from the playlist objects.
     */
    void refreshModeIcons()
    {
        updateShuffleIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
    }
    // Whether the cache service holds a file for this address
    boolean isCachedFile(String uri)
    {
        // False when the cache service isn't bound or the address is null or empty; otherwise true
        // only if the path the service gives for the address exists on disk.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed()
    {
        // The tracker is told before the default handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }
    /**
     * Handles the control panel. Play gives the service this list's playlist and plays its current
     * index, or 0 with no playlist; pause and stop go straight to the service. Previous and next
     * go to the service only when it plays this playlist, and otherwise just move this list's
     * current index and redraw the rows without playing anything. The shuffle box toggles between
     * SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to
     * OFF.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Hand this list's playlist to the audio service
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    // Play the current track of this list
                    Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX",
                            ((playlist != null) ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                if (isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null)
                        {
                            listAdapter.notifyDataSetChanged();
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
                if (isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null)
                        {
                            listAdapter.notifyDataSetChanged();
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
                PlaylistMode mode = getPlaylistMode();
                // Any mode other than SEQUENTIAL counts as on, so the next tap turns shuffle off.
                if (mode == PlaylistMode.SEQUENTIAL)
                {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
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
                default:
                    break;
                }
            }
        }
    }
    /**
     * The menu item id is the list position and the group id picks the action, as set up by
     * onCreateContextMenu; listOffset turns the position back into a playlist index. An id of -1
     * and unknown groups go to the superclass; every other group counts as handled even when it
     * does nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = true;
        int position2 = item.getItemId();
        if (position2 == -1)
        {
            handled = super.onContextItemSelected(item);
        }
        else
        {
            // Example: with listOffset 0, the third row (position 2) acts on playlist index 2.
            int trackIndex = listOffset + position2;
            switch (item.getGroupId())
            {
            case 1:
                // Ringtone
                if (ringtoneEnabled)
                {
                    setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                // Notification sound
                if (notificationEnabled)
                {
                    setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                // Alarm sound
                if (alarmEnabled)
                {
                    setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                // Share
            {
                Intent intent = null;
                // With sharing disabled the case does nothing but still counts as handled.
                if (shareEnabled)
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null)
                        {
                            String message = buildTrackLabel(audioItem);
                            if (message.length() == 0)
                            {
                                // No label, so share the app's title
                                String activity = ThemeUtils.getAppTitle(this, themeId);
                                message = getString(R.string.listening_to, activity);
                            }

                            // Create the share intent object
                            intent = new Intent(Intent.ACTION_SEND)
                                    .setType("text/plain").putExtra(Intent.EXTRA_TEXT, message);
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
                        Audio66145.this.startActivity(intent);
                    }
                }
                break;
            }
            case 6:
                // Track Info:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        audioItem.getTrackType().isLiveStream();
                        // The item is stored before showing the dialog because onPrepareDialog for
                        // DIALOG_TITLE reads it to start the lookup.
                        pendingTrackInfoItem = audioItem;
                        showDialog(DIALOG_TITLE);
                    }
                }
                break;
            case 11:
                // Download and play:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        // Download-and-play only acts on remote tracks that aren't live streams;
                        // the bound cache service is called directly, otherwise a DOWNLOAD intent
                        // with AUTOPLAY true starts the cache service.
                        boolean isOnHttpServer = audioItem.isRemote();
                        if (isOnHttpServer)
                        {
                            PlayerType playerType = audioItem.getTrackType();
                            if (!playerType.isLiveStream())
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.download(
                                            audioItem.getUri(),
                                            false,
                                            true);
                                }
                                else
                                {
                                    Intent intent = new Intent(
                                            "fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;
            case 12:
                // Download only:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        // Same as download-and-play except that AUTOPLAY is false.
                        boolean isOnHttpServer = audioItem.isRemote();
                        if (isOnHttpServer)
                        {
                            PlayerType playerType = audioItem.getTrackType();
                            if (!playerType.isLiveStream())
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.download(
                                            audioItem.getUri(),
                                            false,
                                            false);
                                }
                                else
                                {
                                    Intent intent = new Intent(
                                            "fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;
            case 13:
                // Cancel download
                if ((playlist != null) && (audioCacheService != null))
                {
                    // Cancelling needs the bound cache service; unlike downloading and deleting,
                    // there is no intent path for it.
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            // Groups 14 and 15 both play the chosen track.
            case 14:
                // Play:
                this.playTrackAt(trackIndex);
                break;
            case 15:
                // Play:
                this.playTrackAt(trackIndex);
                break;
            case 16:
                // Pause:
                if (audioService != null)
                {
                    if (playlist != null)
                    {
                        // Pause is sent only when the service plays this playlist and the chosen
                        // row is its current track; autoplay is turned off first.
                        boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrentTrack = playlist.isCurrentIndex(trackIndex);
                        if (isPlayingThisPlaylist && isCurrentTrack)
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(
                                    audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;
            case 17:
                // Stop playing now:
                if (audioService != null)
                {
                    if (playlist != null)
                    {
                        // Stop follows the same rule as pause: only for this playlist's current
                        // track.
                        boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrentTrack = playlist.isCurrentIndex(trackIndex);
                        if (isPlayingThisPlaylist && isCurrentTrack)
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;
            case 18:
                // Reset to beginning
                if (audioService != null)
                {
                    // The current track of this playlist is rewound in the service and its cached
                    // position reset; any other track only gets its cached position reset, and
                    // only when the cache service is bound. changed makes the rows redraw only
                    // when something was reset.
                    boolean changed = false;
                    if (playlist != null)
                    {
                        boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrentTrack = playlist.isCurrentIndex(trackIndex);
                        if (isPlayingThisPlaylist && isCurrentTrack)
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            // Rewind the playing track:
                            audioService.seekTo(0);

                            // Reset the track's position in the cache, too:
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(
                                        playlist.getUri(trackIndex),
                                        0);
                            }
                            changed = true;
                        }
                        else
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(
                                        playlist.getUri(trackIndex),
                                        0);
                                changed = true;
                            }
                        }
                    }
                    if (changed)
                    {
                        // Be sure to reflect the current position:
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null)
                        {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Delete from cache:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        // Deletion goes through the bound cache service when available, else
                        // through a DELETE intent to the cache service.
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteCache(audioItem.getUri());
                        }
                        else
                        {
                            Intent intent = new Intent(
                                    "fr.lornelio.musicinstrumentalmp3.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        }
        return handled;
    }
    /**
     * Inflates the music controls into their stub, wires the buttons, applies the theme and
     * restores saved fields. It then picks the playlist source: if PlaylistManager isn't running,
     * an expandable playlist is requested from it, while a non-expandable one is built at once
     * from the resource arrays and shown. If the manager is already running, no request is made;
     * its broadcasts reach the receivers once onStart registers them, and the spinner is shown
     * while it expands.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate the music controls:
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id the inflated layout already declares.
            stub.setInflatedId(View.NO_ID);
            View controlPanel = stub.inflate();
            if (controlPanel == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView titleView = (TextView) controlPanel.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    try
                    {
                        // A parse failure leaves the color set by the layout.
                        titleView.setTextColor(ColorParser.parseColor("#ffffff"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Ignore if color couldn't be set
                    }
                }
            }
        }

        // Set up view objects for the music controls:
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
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

        if (themeId == -1)
        {
            themeId = ThemeUtils.getThemeId((Context) this);
        }

        // Apply the theme to the action bar:
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            String theme = "classic";
            ThemeUtils.setupActionBar(actionBar, false, sThemeManager.shouldUseHomeAsUp(this, theme));
            ThemeUtils.updateActionBar(actionBar, themeId);
        }

        // Continue setting up the view
        final ListView listview = getListView();
        registerForContextMenu(listview);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio66145_background_image);
        }
        // True when the saved state held an item whose track info was still being fetched.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
            {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            // A restored spinner request is shown when onCreateOptionsMenu finds the refresh item.
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared before any load starts; updateListView treats a true value as a request to start
        // playing.
        pendingPlaylistLoad = false;
        if (!Audio66145_PlaylistManager.isRunning(this))
        {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audio66145_track_types,
                    R.array.Audio66145_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;

                // Load a saved playlist no older than a day, or any age while track info is involved
                long maxAgeMillis = 86400000L;
                if (showingTrackInfo || gettingTrackInfo)
                {
                    maxAgeMillis = 0;
                }
                startPlaylistLoad(maxAgeMillis);
            }
            else
            {
                // The playlist can't be expanded, so build it from the resource arrays
                playlist = new PlaylistExpander(this)
                    .setName("Audio66145/playlist_481261_511117_66145")
                    .addTracks(this,
                            R.array.Audio66145_track_files,
                            R.array.Audio66145_track_titles,
                            R.array.Audio66145_track_descriptions,
                            R.array.Audio66145_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(this.getClass().getName())
                    .build();
                updateListView(listview);
            }
        }
        else
        {
            // Only a fresh start recomputes expandability; after a recreation the saved values are
            // kept.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audio66145_track_types,
                        R.array.Audio66145_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio66145_PlaylistManager.isExpanding(this))
            {
                showRefreshSpinner();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        Analytics.init(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is a list position; it becomes the item id below and is turned back into a
        // track index in onContextItemSelected.
        int trackIndex = info.position + listOffset;
        if (playlist != null)
        {
            if (playlist.isValidIndex(trackIndex))
            {
                // Set the title based on which track is in question
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem != null)
                {
                    menu.setHeaderTitle(audioItem.getTitle());
                    // The track info entry is added only for a non-null item; the other entries
                    // depend only on the enabled flags.
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled)
                {
                    // Devices without telephony get no ringtone entry.
                    if (hasTelephony())
                    {
                        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationEnabled)
                {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled)
                {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled)
                {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }
    /**
     * Dialog 0 comes from AboutDialogHelper. DIALOG_TRACK_INFO keeps its inflated view in
     * trackInfoView so onPrepareDialog and onSaveInstanceState can reach it. DIALOG_TITLE is the
     * indeterminate progress dialog shown while track info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
        case 0:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new OkClickListener2(this))
                    .setOnCancelListener(new CancelListener3(this))
                    .create();
            break;
        case DIALOG_TITLE:
            dialog = new ProgressDialog(this);
            ProgressDialog progressDialog = (ProgressDialog) dialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogCancelListener5(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    /**
     * Builds the share intent once, when the menu is created, so it reflects the track current at
     * that moment. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareProvider != null)
                {
                    // The provider keeps its share history in this file.
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning)
            {
                showRefreshSpinner();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Cancels any running track info task with interruption and drops the pending item and the
     * service reference; unbinding already happened in onStop. The background image drawables are
     * cleared to release them.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        final int trackIndex = listOffset + position;
        // Negative indexes start nothing, but the click still reaches the superclass.
        if (trackIndex >= 0)
        {
            playTrackAt(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }
    /**
     * Handles menu actions and passes anything left unhandled to ThemeUtils and then the
     * superclass. The shuffle cases change the mode but leave handled false, so they also go on to
     * those handlers. The repeat cases do nothing without a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        int id = item.getItemId();
        switch (id)
        {
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.refresh:
            // The scroll position is saved before expanding so updateListView can restore it when
            // the expanded playlist arrives.
            savePlayerState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.stop:
            if (audioService != null)
            {
                Intent intent = new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;
        default:
            break;
        }
        if (!handled)
        {
            handled = ThemeUtils.handleOptionsItem(this, item);
            if (!handled)
            {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }
    /**
     * Saves the list position every time the screen leaves the front, and clears retainingConfig.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlayerState();
        retainingConfig = false;
    }
    /**
     * For track info, each optional field hides its heading, divider and text when it is empty,
     * while the title falls back to a "no title" text. For the progress dialog, a lookup starts
     * for pendingTrackInfoItem: live streams use StreamInfoTask, assets use MetadataLoader and everything
     * else uses NetworkInfoTask. Each prepare starts a new task.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO)
        {
            if (showingTrackInfo)
            {
                if (trackInfoView != null)
                {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null)
                    {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                        {
                            titleText.setText(trackInfoTitle);
                        }
                        else
                        {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null)
                        {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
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
                        if (artistText != null)
                        {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null)
                        {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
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
                        if (albumText != null)
                        {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null)
                        {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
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
                        if (yearText != null)
                        {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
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
                        if (shoutcastText != null)
                        {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // reset the scroll position after the view has been laid out
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                scrollView.post(new ScrollRunnable4(this, scrollView));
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
                        if (descriptionText != null)
                        {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == DIALOG_TITLE)
        {
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null)
            {
                // trackInfoTask is replaced on every prepare, so onDestroy cancels only the latest
                // task.
                PlayerType playerType = audioItem.getTrackType();
                if (playerType.isLiveStream())
                {
                    pendingTrackInfoItem = audioItem;
                    MetadataInfoCallback callback = new MetadataInfoCallback(this, audioItem);
                    StreamInfoTask itemTask = new StreamInfoTask(callback);
                    trackInfoTask = itemTask;
                    itemTask.execute(new String[] { audioItem.getUri() });
                }
                else
                {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoDialogCallbackAlt callback = new TrackInfoDialogCallbackAlt(this, audioItem);
                    if (audioItem.isAsset())
                    {
                        // Asset file track info
                        MetadataLoader assetInfoTracker = new MetadataLoader(callback);
                        trackInfoTask = assetInfoTracker;
                        try
                        {
                            String audioAssetPath = audioItem.getUri();
                            String assetPath = (playlist != null) ? playlist.getFolder() : null;
                            // A non-empty playlist folder prefixes the asset path: folder "music"
                            // and address "a.mp3" open "music/a.mp3".
                            if ((assetPath != null) && !("".equals(assetPath)))
                            {
                                audioAssetPath = assetPath + "/" + audioAssetPath;
                            }
                            assetInfoTracker.execute(getAssets().openFd(audioAssetPath));
                        }
                        catch (IOException e)
                        {
                            // If the asset can't be opened, the task and pending item are cleared
                            // and ErrorCallback is posted, so it runs after this method returns.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null)
                            {
                                handler.post(new ErrorCallback(this, audioItem));
                            }
                        }
                    }
                    else
                    {
                        // Network track info
                        NetworkInfoTask networkInfoTracker = new NetworkInfoTask(callback);
                        trackInfoTask = networkInfoTracker;
                        networkInfoTracker.execute(new String[] { audioItem.getUri() });
                    }
                }
            }
            else
            {
                // With no pending item there is nothing to look up, and ErrorRunnable is posted
                // instead.
                if (handler != null)
                {
                    handler.post(new ErrorRunnable(this));
                }
            }
        }
    }
    /**
     * Checks the submenu items matching the stored modes each time the menu is shown; any mode
     * other than SEQUENTIAL checks shuffle-on, and unknown repeat modes check off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Check the menu items of the current shuffle and repeat modes
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null)
        {
            SubMenu subMenu  = shuffleMenuItem.getSubMenu();
            if (subMenu != null)
            {
                int checkedItem = R.id.shuffle_mode_off;
                if (getPlaylistMode() != PlaylistMode.SEQUENTIAL)
                {
                    checkedItem = R.id.shuffle_mode_on;
                }
                MenuItem menuItem = subMenu.findItem(checkedItem);
                if (menuItem != null)
                {
                    menuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null)
        {
            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null)
            {
                RepeatMode repeatMode = getRepeatMode();
                int checkedItem = R.id.repeat_mode_off;
                switch (repeatMode)
                {
                case OFF:
                    checkedItem = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    checkedItem = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    checkedItem = R.id.repeat_mode_all;
                    break;
                default:
                    checkedItem = R.id.repeat_mode_off;
                    break;
                }
                MenuItem menuItem = subMenu.findItem(checkedItem);
                if (menuItem != null)
                {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * For expandable playlists only, re-syncs with PlaylistManager when returning to this screen:
     * EXPANDED status runs a new expansion, SAVED starts a load of the saved file, and any other
     * status changes nothing.
     */
    @Override
    protected void onRestart() // before onStart
    {
        super.onRestart();

        if (playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Audio66145_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED)
            {
                // Load the saved playlist if it is no older than a day
                long maxAgeMillis = 86400000L;
                startPlaylistLoad(maxAgeMillis);
            }
        }
    }
    /**
     * Only the list state is taken here; the other saved fields are read in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) // comes after onStart()
    {
        super.onRestoreInstanceState(savedState);

        // Restore the ListView position
        listState = savedState.getParcelable("listState");
    }
    /**
     * Applies the list scroll state restored after a recreation, once.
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
     * Marks that this instance is being retained across a configuration change; the next onPause
     * clears the mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    /**
     * Writes every key that onCreate and onRestoreInstanceState read back. The track info scroll
     * offset is captured only while that dialog is showing and its view exists; otherwise the last
     * captured value is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Save the ListView
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null)
        {
            // Keep the item so that the track info can be requested again after a restart
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    /**
     * Binds the playback and cache services once per start/stop cycle and registers the three
     * receivers, each guarded by a null check so a second onStart without onStop doesn't register
     * twice. The seek bar is refreshed last so the controls match the service; while the service
     * isn't bound yet, that call disables the bar.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);
        ThemeUtils.updateActionBar(getSupportActionBar(), themeId);
        preferredPlayerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested)
        {
            // Bind to the AudioService:
            bindRequested = true;
            Intent intent = new Intent(
                    "fr.lornelio.musicinstrumentalmp3.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            bindService(new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.START", null, this, AudioCacheService.class),
                    cacheServiceConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio66145$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio66145$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "fr.lornelio.musicinstrumentalmp3.Audio66145.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66145.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66145.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66145.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66145.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio66145$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Update the seek bar and play controls for the current audio
        refreshSeekBar();
    }
    /**
     * Undoes onStart: saves the playlist file if it is expandable and the manager isn't busy,
     * cancels the background task, unbinds both services, unregisters the receivers and drops the
     * seek bar and title view. Removing progressUpdater before nulling the seek bar cancels the
     * pending progress update; clearing trackTitleView makes the next refreshSeekBar reload the
     * title.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Audio66145_PlaylistManager.isBusy(this))
        {
            savePlaylistFile();
        }

        // Stop the background task
        if (backgroundTask != null)
        {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        // Unbind from the AudioService
        if (serviceBound || bindRequested)
        {
            unbindService(serviceConnection);
            unbindService(cacheServiceConnection);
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

        // Free resources:
        trackTitleView = null;
        if (seekBar != null)
        {
            seekBar.removeCallbacks(progressUpdater);
        }
        seekBar = null;
        // Also clears any pending spinner request, so a restarted screen starts without one unless
        // saved state brings it back.
        hideRefreshSpinner();
        ActivityTracker.onStop(this);
    }
    @Override
    protected void onUserLeaveHint()
    {
        // Nothing to do when the user leaves
    }
    /**
     * Dialog id 0 is taken by AboutDialogHelper in onCreateDialog, so these ids must differ from 0 and
     * from each other.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TITLE = 3;
}
