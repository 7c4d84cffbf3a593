/*
 * Runs a list screen for a bundled set of tracks. Playback goes through a bound audio service, and
 * context menus offer caching, ringtone, sharing and track-info actions. onStart binds the audio
 * and cache services and registers three broadcast receivers; onStop unbinds and unregisters them,
 * first saving the playlist when it is expandable. The playlist is either built at once from
 * resource arrays or, when expandable, loaded or expanded by a playlist manager service whose
 * broadcasts PlaylistManagerReceiver applies. Shuffle and repeat modes are kept in shared
 * preferences and copied into both the activity's playlist and the service's playlist when they
 * change.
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

public class Audio66207 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugEnabled = true;
    private static ActionBarHelper themeHelper = new ActionBarHelper();
    /**
     * This is the playlist the list shows. It may be null until built or loaded, and the playlist
     * receiver replaces it on each load or expansion.
     */
    Playlist playlist;
    /**
     * Null before the service is available and again after onDestroy, so every use checks it
     * first.
     */
    AudioService audioService;
    /**
     * A value of -1 means the theme is not resolved yet; onCreate looks it up once.
     */
    int themeId = -1;
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Holds the last text passed to setTrackTitle. It is saved with the instance state so onCreate
     * can restore the title.
     */
    String statusText;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Together with serviceBindRequested, this keeps onStart from binding twice and tells onStop
     * whether there is anything to unbind.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection4(this);
    private Audio66207$AudioServiceReceiver audioServiceReceiver;
    private Audio66207$SetRingtoneReceiver setRingtoneReceiver;
    private ServiceConnection secondaryServiceConnection = new CacheServiceConnection9(this);
    AudioCacheService audioCacheService;
    AudioCacheStore pendingOperation;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * The service receiver runs this only while the player is paused and stops it in the other
     * states.
     */
    Ticker ticker = new Ticker(new BlinkRunnable7(this));
    /**
     * updateSeekBar posts this on the seek bar one second ahead while playing, and onStop removes
     * it.
     */
    Runnable positionUpdater = new ProgressUpdater3(this);
    private MenuItem refreshMenuItem;
    /**
     * This is true when refresh progress was requested before the refresh menu item existed, so
     * onCreateOptionsMenu shows it later.
     */
    private boolean refreshProgressShowing;
    /**
     * The refresh item stays in the options menu only while this is true, which is when the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    private Audio66207$PlaylistManagerReceiver playlistManagerReceiver;
/**
 * These hold the track-info dialog's contents and scroll offset, and they are saved and restored
 * across recreation.
 */
int trackInfoScrollY;
String trackInfoTitle;
String trackInfoAlbum;
String trackInfoArtist;
String trackInfoYear;
String trackInfoShoutcast;
String trackInfoDescription;
/**
 * This is true while dialog 2 shows track info; onSaveInstanceState then also saves the scroll
 * offset.
 */
boolean showingTrackInfo;
/**
 * The item whose info dialog 3 is fetching. It is saved so that a recreated activity can fetch it
 * again.
 */
AudioItem pendingTrackInfoItem;
TrackInfoTask infoTask;
private View trackInfoView;
/**
 * Added to list positions to turn them into playlist indexes.
 */
private int listOffset;
private int displayRotation = -1;
private StateRefreshTask loadTask;
private boolean retainingInstance;
/**
 * When set, the next updateListAdapter may start playback from track 0 and then clears this flag.
 */
boolean refreshPlaylistPending;
private final Handler handler = new Handler();
boolean unusedFlag;
boolean timeShownNext = false;
/**
 * Holds the list scroll state from onRestoreInstanceState until onResume applies it.
 */
private Parcelable listState;
@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
super.onActivityResult(requestCode, resultCode, intent);
}
@Override public void onBackPressed() {
ActivityTracker.onBackPressed(this);
super.onBackPressed();
}
@Override public void onClick(View view) {
if (view == null) {
return;
}
final int viewId = view.getId();
if(viewId == R.id.play) {
// The activity's playlist is given to the service first, so the play intent targets this list at
// its current index, or 0 when there is no playlist.
if(audioService != null) {                                                
audioService.setPlaylist(playlist);
audioService.refresh();
Intent intent = new Intent(audioService.getPlayAction(),
null, this, audioService.getClass());
intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX",
playlist != null ? playlist.getCurrentIndex() : 0);
intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE",
0);
startService(intent);
}
} else if(viewId == R.id.pause) {
if(audioService != null) {                                                
Intent intent = new Intent(audioService.getPauseAction(),
null, this, audioService.getClass());
startService(intent);
}
} else if(viewId == R.id.stop) {
if(audioService != null) {                                                
Intent intent = new Intent(audioService.getStopAction(),
null, this, audioService.getClass());
startService(intent);
}
} else if(viewId == R.id.prev) {
// When the service plays this playlist, the move goes through the service. Otherwise only the
// list's current index moves and the rows are redrawn, without starting playback.
if(isPlayingPlaylist()) {
startService(new Intent(audioService.getPreviousAction(),
null, this, audioService.getClass()));
} else {
if(playlist != null) {
playlist.previous();
BaseAdapter adapter = (BaseAdapter)getListAdapter();
if(adapter != null) {
adapter.notifyDataSetChanged();
}
} else {
Toast.makeText(this, R.string.error_no_playlist,
Toast.LENGTH_LONG).show();
}
}
} else if(viewId == R.id.next) {
if(isPlayingPlaylist()) {
startService(new Intent(audioService.getNextAction(),
null, this, audioService.getClass()));
} else {
if(playlist != null) {
playlist.next(AdvanceReason.MANUAL);
BaseAdapter adapter = (BaseAdapter)getListAdapter();
if(adapter != null) {
adapter.notifyDataSetChanged();
}
} else {
Toast.makeText(this, R.string.error_no_playlist,
Toast.LENGTH_LONG).show();
}
}
} else if(viewId == R.id.indicator_shuffle_box) {
final PlaylistMode mode = getPlaylistMode();
// Shuffle toggles between SEQUENTIAL and SHUFFLE, and a toast names the new state.
if(mode == PlaylistMode.SEQUENTIAL) {
setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
} else {
setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
}
} else if(viewId == R.id.indicator_repeat_box) {
final RepeatMode mode = getRepeatMode();
// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
switch(mode) {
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
@Override public boolean onContextItemSelected(android.view.MenuItem item) {
boolean result = false;
int position = ListView.INVALID_POSITION;
// The item id is the list position, the group id selects the action
if((position = item.getItemId()) != ListView.INVALID_POSITION) {
// Turns the list position into a playlist index; with an offset of 0, row 4 is track 4.
position += listOffset;                                               
switch(item.getGroupId()) {
// Groups 11 and 12 download a downloadable track that is not a live stream. Group 11 passes true
// in the last download argument and in the AUTOPLAY extra, and group 12 passes false. Without a
// bound cache service, the same request goes out as a start-service intent.
case 11:                        
if(playlist != null) {
AudioItem aitem = playlist.getItem(position);
if(aitem != null && aitem.isDownloadable()) {
if(!aitem.getTrackType().isLiveStream()) {
if(audioCacheService != null) {
audioCacheService.download(aitem.getUri(), false, true);
} else {
Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD", 
null, getApplicationContext(), AudioCacheService.class);
intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", aitem.getUri());
intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", true);
startService(intent);
}
}
}
}
break;
case 12:                        
if(playlist != null) {
AudioItem aitem = playlist.getItem(position);
if(aitem != null && aitem.isDownloadable()) {
if(!aitem.getTrackType().isLiveStream()) {
if(audioCacheService != null) {
audioCacheService.download(aitem.getUri(), false, false);
} else {
Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD", 
null, getApplicationContext(), AudioCacheService.class);
intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", aitem.getUri());
intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", false);
startService(intent);
}
}
}
}
break;
case 13:                        
// Cancelling needs the bound cache service; without it nothing happens.
if(playlist != null && audioCacheService != null) {
AudioItem aitem = playlist.getItem(position);
if(aitem != null) {
audioCacheService.cancelDownload(aitem.getUri());
}
}
break;
// Groups 14 and 15 both play the chosen track.
case 14:                        
playTrack(position);
break;
case 15:                        
playTrack(position);
break;
// Groups 16 to 18 act only on the current track of the playlist the service holds. They turn
// auto-play off first, then pause, stop or rewind.
case 16:                        
if(audioService != null && playlist != null) {
boolean shouldStopPlayback =
playlist.isSamePlaylist(audioService.getPlaylist())
&& playlist.isCurrentIndex(position);
if(shouldStopPlayback) {
audioService.refresh();
audioService.setAutoPlay(false);
Intent intent = new Intent(audioService.getPauseAction(),
null, this, audioService.getClass());
startService(intent);
}
}
break;
case 17:                        
if(audioService != null && playlist != null) {
boolean shouldStopPlayback =
playlist.isSamePlaylist(audioService.getPlaylist())
&& playlist.isCurrentIndex(position);
if(shouldStopPlayback) {
audioService.refresh();
audioService.setAutoPlay(false);
Intent intent = new Intent(audioService.getStopAction(),
null, this, audioService.getClass());
startService(intent);
}
}
break;
// Rewinds the current track and resets the cache service's saved progress for that row to 0. For
// any other row, only the saved progress is reset, and result makes the rows redraw.
case 18:                        
if(audioService != null && playlist != null) {
boolean shouldStopPlayback =
playlist.isSamePlaylist(audioService.getPlaylist())
&& playlist.isCurrentIndex(position);
if(shouldStopPlayback) {
audioService.refresh();
audioService.setAutoPlay(false);
audioService.seekTo(0);
if(audioCacheService != null) {
audioCacheService.setProgress(playlist.getUri(position), 0);
}                                           
result = true;
} else if(audioCacheService != null) {
audioCacheService.setProgress(playlist.getUri(position), 0);
result = true;
}
if(result) {
BaseAdapter adapter =
(BaseAdapter)getListAdapter();
if(adapter != null) {
adapter.notifyDataSetChanged();
}
}
}    
break;
case 19:                        
if(playlist != null) {
AudioItem aitem = playlist.getItem(position);
if(aitem != null) {
if(audioCacheService != null) {
audioCacheService.deleteCache(aitem.getUri());
} else {
Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DELETE", 
null, getApplicationContext(), AudioCacheService.class);
intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", aitem.getUri());
startService(intent);
}
}
}
break;
// Both branches store the item and show progress dialog 3, and onPrepareDialog then picks the
// fetch method by track type.
case 6:                         
if(playlist != null) {
AudioItem aitem = playlist.getItem(position);
if(aitem != null) {
if(!aitem.getTrackType().isLiveStream()) {
pendingTrackInfoItem = aitem;
showDialog(3);
} else {
pendingTrackInfoItem = aitem;
showDialog(3);
}
}
}
break;
// Groups 1 to 3 set the track as a ringtone, notification sound or alarm sound, but only when that
// action is enabled.
case 1:                         
if(ringtoneEnabled) {
setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
}
break;
case 2:                         
if(notificationEnabled) {
setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
}
break;
case 3:                         
if(alarmEnabled) {
setAsRingtone(position, RingtoneManager.TYPE_ALARM);
}
break;
// Shares the row's now-playing text, or the listening-to text with the app title when that text is
// empty; a missing item or playlist only shows a toast.
case 4:
if(shareEnabled) {
Intent intent = null;
if(playlist != null) {
AudioItem aitem = playlist.getItem(position);
if(aitem != null) {
String text = nowPlayingText(aitem);
if(text.length() == 0) {
text = getString(R.string.listening_to, ThemeUtils.getAppTitle(this, themeId));
}
intent = new Intent(Intent.ACTION_SEND);
intent.setType("text/plain");
intent.putExtra(Intent.EXTRA_TEXT, text);
} else {
Toast.makeText(this, R.string.error_could_not_get_selected_item,
Toast.LENGTH_LONG).show();
}
} else {
Toast.makeText(this, R.string.error_no_playlist,
Toast.LENGTH_LONG).show();
}
if(intent != null) { 
startActivity(intent);
}
}
break;
// Unknown groups go to the superclass directly, skipping the result flag below.
default:
return super.onContextItemSelected(item);
}
// Every handled group reports the selection as consumed, even when its guard skipped the action.
result = true;
} else {
result = super.onContextItemSelected(item);
}
return result;
}
@Override public void onCreate(Bundle savedState) {
super.onCreate(savedState);
setContentView(R.layout.audio_list);
// Inflates the music controls into the stub with no id override, and hides the stub when inflation
// returns null.
ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
if(stub != null) {
stub.setLayoutResource(R.layout.music_controls);
stub.setInflatedId(View.NO_ID);
View view = stub.inflate();
if(view == null) {
stub.setVisibility(View.GONE);    
} else {
TextView titleText = (TextView)view.findViewById(R.id.track_title);
if(titleText != null) {
try {
// A parse failure keeps the layout's own text colour.
titleText.setTextColor(ColorParser.parseColor("#ffffff"));
} catch(IllegalArgumentException e) {
}
}
}
}
// Buttons are kept in fields because updatePlayPauseButtons toggles their visibility later.
if(playButton == null) {
playButton = (ImageButton)findViewById(R.id.play);
}
if(playButton != null) {
playButton.setOnClickListener(this);
}
if(pauseButton == null) {
pauseButton = (ImageButton)findViewById(R.id.pause);
}
if(pauseButton != null) {
pauseButton.setOnClickListener(this);
}
final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
if(prevButton != null) {
prevButton.setOnClickListener(this);
}
final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
if(nextButton != null) {
nextButton.setOnClickListener(this);
}
final View shuffleButton = (View)findViewById(R.id.indicator_shuffle_box);
if(shuffleButton != null) {
shuffleButton.setOnClickListener(this);
}
final View repeatButton = (View)findViewById(R.id.indicator_repeat_box);
if(repeatButton != null) {
repeatButton.setOnClickListener(this);
}
if(themeId == -1) {
themeId = ThemeUtils.getThemeId(this);
}
final ActionBar bar = getSupportActionBar();
if(bar != null) {
ThemeUtils.setupActionBar(bar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
ThemeUtils.updateActionBar(bar, themeId);
}
final ListView listView = getListView();
// Long presses on rows open the menu built in onCreateContextMenu.
registerForContextMenu(listView);
backgroundImage = (ImageView)findViewById(R.id.background_image);
if(backgroundImage != null) {
ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio66207_background_image);
}
boolean earlyRefreshRequested = false;
// Restores the track-info dialog state and the title. A pending or showing track-info request
// forces a playlist load with age 0 below.
if(savedState != null) {
showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
pendingTrackInfoItem = (AudioItem)savedState.getParcelable("GettingTrackInfo");
earlyRefreshRequested = pendingTrackInfoItem != null || showingTrackInfo;
trackInfoTitle = savedState.getString("TrackInfoTitle");
trackInfoAlbum = savedState.getString("TrackInfoAlbum");
trackInfoArtist = savedState.getString("TrackInfoArtist");
trackInfoYear = savedState.getString("TrackInfoYear");
trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
trackInfoDescription = savedState.getString("TrackInfoDescription");
trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
statusText = savedState.getString("StatusText");
if(statusText != null) {
setTrackTitle(statusText);
}
// These flags restore the refresh menu state that onCreateOptionsMenu applies once the menu
// exists.
refreshProgressShowing = savedState.getBoolean("StartProgressWhenActionReady");
needRefreshAction = savedState.getBoolean("NeedRefreshAction");
playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
} else {
earlyRefreshRequested = false;
}
refreshPlaylistPending = false;
// When the manager is not already loading, an expandable playlist is loaded from its saved file.
// Otherwise a plain playlist is built straight from the resource arrays and shown at once.
if(!Audio66207_PlaylistManager.isLoading(this)) {
playlistExpandable = Playlist.isExpandable(this,
R.array.Audio66207_track_types,
R.array.Audio66207_track_files);
if(playlistExpandable) { 
needRefreshAction = true;
// This is passed as the maximum-age extra: 0 when track info is pending or showing, and
// DAY_IN_MILLIS otherwise.
long maxAgeMillis;
if(showingTrackInfo || earlyRefreshRequested) {
maxAgeMillis = 0;
} else {
maxAgeMillis = DateUtils.DAY_IN_MILLIS;
}
loadPlaylist(maxAgeMillis);
} else {
// The playlist is built with the modes from preferences, so it starts in the user's shuffle and
// repeat settings.
playlist = new PlaylistExpander(this)
.setName("Audio66207/playlist_481261_511117_66207")
.addTracks(this, R.array.Audio66207_track_files, R.array.Audio66207_track_titles, R.array.Audio66207_track_descriptions, R.array.Audio66207_track_types)
.setSource(PlaylistSource.AUTOMATIC)
.setPlaylistMode(getPlaylistMode())
.setRepeatMode(getRepeatMode())
.setOwner(getClass().getName())
.build();
updateListAdapter(listView);
}
} else {
// While the manager is busy, a fresh start still works out the refresh flags, and a recreated
// activity keeps the saved ones.
if(savedState == null) {
needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
R.array.Audio66207_track_types,
R.array.Audio66207_track_files);
}
// An expansion already running shows refresh progress, applied later if the menu is not built yet.
if(Audio66207_PlaylistManager.isExpanding(this)) {
showRefreshProgress();                          
}
}
// Volume keys control music volume while this screen is in front.
setVolumeControlStream(AudioManager.STREAM_MUSIC);
ActivityTracker.onCreate(this);
Analytics.init(this);
// The rotation is read once at creation.
WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
Display display = manager.getDefaultDisplay();
if(display != null) {
displayRotation = display.getRotation();
}
}
@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
super.onCreateContextMenu(menu, v, menuInfo);
AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
// The menu stores the raw list position as each entry's item id, and the group id names the action
// that onContextItemSelected switches on. Entries appear only for a valid playlist index.
int index = info.position + listOffset;
if(playlist != null && playlist.isValidIndex(index)) {
AudioItem item = playlist.getItem(index);
if(item != null) {
menu.setHeaderTitle(item.getTitle());
// Track info is offered only when the index yields an item.
menu.add(6, info.position,
0, R.string.audio_context_menu_track_info);
} else {
menu.setHeaderTitle(R.string.audio_context_menu_title);
}
if(ringtoneEnabled) {
// A plain ringtone also needs a phone radio, as canSetRingtone checks.
if(canSetRingtone()) {
menu.add(1, info.position,
0, R.string.audio_context_menu_ringtone);
}
}
if(notificationEnabled) {
menu.add(2, info.position,
0, R.string.audio_context_menu_notification_sound);
}
if(alarmEnabled) {
menu.add(3, info.position,
0, R.string.audio_context_menu_alarm_sound);
}
if(shareEnabled) {
menu.add(4, info.position,
0, R.string.audio_context_menu_share);
}
}
}
@Override protected Dialog onCreateDialog(int id) {
Dialog dialog = null;
switch(id) {
// Dialog 3 is the indeterminate fetch progress, dialog 2 the track-info view and dialog 0 the
// about box. The info view is kept in trackInfoView so that onPrepareDialog can fill it.
case 3:
ProgressDialog progressDialog = new ProgressDialog(this);
dialog = progressDialog;
progressDialog.setMessage(getString(R.string.getting_track_info));
progressDialog.setIndeterminate(true);
progressDialog.setOnCancelListener(new TaskCancelListener3(this));
break;
case 2:
final LayoutInflater inflater = LayoutInflater.from(this);
trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
dialog = new AlertDialog.Builder(this)
.setTitle(R.string.track_info_dialog_title)
.setView(trackInfoView)
.setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
.setOnCancelListener(new DialogCancelListener4(this))
.create();
break;
case 0: 
dialog = AboutDialogHelper.createAboutDialog(this);
break;
default:
dialog = super.onCreateDialog(id);
break;
}
return dialog;
}
@Override public boolean onCreateOptionsMenu(Menu menu) {
boolean result = false;
final MenuInflater inflater = getSupportMenuInflater();
inflater.inflate(R.menu.audio_list_options_menu, menu);
// The share intent is built here from whatever track is current when the menu is created.
if(shareMenuEnabled) {
final MenuItem shareItem = menu.findItem(R.id.share);
if(shareItem != null) {
ShareActionProvider provider =
(ShareActionProvider)shareItem.getActionProvider();
if(provider != null) {
provider.setShareHistoryFileName("share_history.xml");   
provider.setShareIntent(createShareIntent());
}
}
} else {
menu.removeItem(R.id.share);
}
inflater.inflate(R.menu.default_options_menu, menu);
// The refresh item is kept only for expandable playlists. A progress request made before the item
// existed is applied here.
if(needRefreshAction) {
refreshMenuItem = menu.findItem(R.id.refresh);
if(refreshProgressShowing) {
showRefreshProgress();
}
} else {
refreshMenuItem = null;
menu.removeItem(R.id.refresh);
}
result = super.onCreateOptionsMenu(menu);
return result;
}
@Override protected void onDestroy() {
// Cancels any info fetch and drops the references to the service and the background image's
// drawables.
ActivityTracker.onDestroy(this);
super.onDestroy();
AudioService serviceToClear = audioService;
if(infoTask != null) {
infoTask.cancel(true);
infoTask = null;
}
pendingTrackInfoItem = null;
audioService = null;
if(backgroundImage != null) {
backgroundImage.setImageDrawable(null);
backgroundImage.setBackgroundDrawable(null);
backgroundImage = null;
}
}
@Override protected void onListItemClick(ListView listView, View itemView,
int listPosition, long id) {
int position = ListView.INVALID_POSITION;
// Negative positions after the offset are ignored.
if((position = listPosition + listOffset) >= 0) {
playTrack(position);
}
super.onListItemClick(listView, itemView, listPosition, id);
}
@Override public boolean onOptionsItemSelected(MenuItem item) {
boolean result = false;
switch(item.getItemId()) {
case R.id.stop:
result = true;
if(audioService != null) {
Intent intent = new Intent(audioService.getStopAction(),
null, this, audioService.getClass());
startService(intent);
}
break;
case R.id.refresh:
// Saves the scroll position first, then asks the manager to rebuild the playlist.
savePreferences();
expandPlaylist();
result = true;
break;
case R.id.share:
result = true;
startActivity(createShareIntent());
break;
case R.id.shuffle_mode_on: 
setPlaylistMode(PlaylistMode.SHUFFLE, null);
break;
case R.id.shuffle_mode_off: 
setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
break;
case R.id.repeat_mode_off: 
if(playlist != null) {
setRepeatMode(RepeatMode.OFF, null);
result = true;
}
break;
case R.id.repeat_mode_single: 
if(playlist != null) {
setRepeatMode(RepeatMode.ONE_TRACK, null);
result = true;
}
break;
case R.id.repeat_mode_all: 
if(playlist != null) {
setRepeatMode(RepeatMode.ALL_TRACKS, null);
result = true;
}
break;
case R.id.goto_current_track: 
if(playlist != null) {
AudioService service = audioService;
}
Toast.makeText(this, R.string.no_current_track,
Toast.LENGTH_LONG).show();
result = true;
break;
}
// Unhandled items go to the theme helper first, then to the superclass.
if(!result) {
if(ThemeUtils.handleOptionsItem(this, item)) { 
result = true;
}
}
if(!result) {
result = super.onOptionsItemSelected(item);
}
return result;
}
@Override protected void onPause() {
ActivityTracker.onPause(this);
super.onPause();
// Saves the list scroll position and play state each time the activity leaves the foreground.
savePreferences();
retainingInstance = false;
}
@Override protected void onPrepareDialog(int id, Dialog dialog) {
super.onPrepareDialog(id, dialog);
switch(id) {
case 3:
// Dialog 3 starts a fetch for pendingTrackInfoItem each time it is shown, and each callback
// receives the activity and the item.
AudioItem transitemp = pendingTrackInfoItem; 
if(transitemp != null) {
// Live streams use StreamInfoTask, assets are read through an asset descriptor, and other
// paths use NetworkInfoTask. infoTask is stored so onDestroy can cancel it.
if(transitemp.getTrackType().isLiveStream()) {
final AudioItem item = transitemp;
pendingTrackInfoItem = item;
ServiceMetadataCallback callback =
new ServiceMetadataCallback(this, item);
StreamInfoTask task = new StreamInfoTask(callback);
infoTask = task;
task.execute(new String[]{item.getUri()});
} else {
final AudioItem item = transitemp;
pendingTrackInfoItem = item;
TrackInfoCallback3 callback =
new TrackInfoCallback3(this, item);
boolean assetSource = (item.isAsset());
if(assetSource) {
MetadataLoader task = new MetadataLoader(callback);
infoTask = task;
try {
final String name = item.getUri();
// Asset paths are prefixed with a non-empty playlist folder; for example, folder "music" and uri
// "a.mp3" give "music/a.mp3".
final String dir = playlist != null ? playlist.getFolder() : null;
String pathname;
if(dir != null && !"".equals(dir)) {
pathname = dir + "/" + name;
} else {
pathname = name;
}
AssetFileDescriptor afd = getAssets().openFd(pathname);
task.execute(new AssetFileDescriptor[]{afd});
} catch(IOException e) {
e.printStackTrace();
infoTask = null;
pendingTrackInfoItem = null;
if(handler != null) {
Runnable runnable = new ResetDialogRunnable(this, item);
handler.post(runnable);    
}
}
} else {
NetworkInfoTask task = new NetworkInfoTask(callback);
infoTask = task;
task.execute(new String[]{item.getUri()});
}
}
} else {
// With no pending item, an error runnable is posted instead.
if(handler != null) {
Runnable runnable2 = new ShowTrackErrorRunnable(this);
handler.post(runnable2);
}
}
break;
case 2:
// Dialog 2 always fills the title. Each of artist, album, year, shoutcast and description is
// hidden, with its heading and line, when the value is null or empty.
if(showingTrackInfo) {
if(trackInfoView != null) {
TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
if(text != null) {
if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
text.setText(trackInfoTitle);
} else {
text.setText(getString(R.string.track_has_no_title));
}
}
final View artistHeading = (View)trackInfoView.findViewById(R.id.artist_heading);
final View artistLine = (View)trackInfoView.findViewById(R.id.artist_line);
text = (TextView)trackInfoView.findViewById(R.id.artist_text);
if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
if(artistHeading != null) {
artistHeading.setVisibility(View.VISIBLE);
}
if(artistLine != null) {
artistLine.setVisibility(View.VISIBLE);
}
if(text != null) {
text.setText(trackInfoArtist);
text.setVisibility(View.VISIBLE);
}
} else {
if(artistHeading != null) {
artistHeading.setVisibility(View.GONE);
}
if(artistLine != null) {
artistLine.setVisibility(View.GONE);
}
if(text != null) {
text.setVisibility(View.GONE);
}
}
final View albumHeading = (View)trackInfoView.findViewById(R.id.album_heading);
final View albumLine = (View)trackInfoView.findViewById(R.id.album_line);
text = (TextView)trackInfoView.findViewById(R.id.album_text);
if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
if(albumHeading != null) {
albumHeading.setVisibility(View.VISIBLE);
}
if(albumLine != null) {
albumLine.setVisibility(View.VISIBLE);
}
if(text != null) {
text.setText(trackInfoAlbum);
text.setVisibility(View.VISIBLE);
}
} else {
if(albumHeading != null) {
albumHeading.setVisibility(View.GONE);
}
if(albumLine != null) {
albumLine.setVisibility(View.GONE);
}
if(text != null) {
text.setVisibility(View.GONE);
}
}
final View yearHeading = (View)trackInfoView.findViewById(R.id.year_heading);
final View yearLine = (View)trackInfoView.findViewById(R.id.year_line);
text = (TextView)trackInfoView.findViewById(R.id.year_text);
if(trackInfoYear != null && trackInfoYear.length() > 0) {
if(yearHeading != null) {
yearHeading.setVisibility(View.VISIBLE);
}
if(yearLine != null) {
yearLine.setVisibility(View.VISIBLE);
}
if(text != null) {
text.setText(trackInfoYear);
text.setVisibility(View.VISIBLE);
}
} else {
if(yearHeading != null) {
yearHeading.setVisibility(View.GONE);
}
if(yearLine != null) {
yearLine.setVisibility(View.GONE);
}
if(text != null) {
text.setVisibility(View.GONE);
}
}
final View shoutcastHeading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
final View shoutcastLine = (View)trackInfoView.findViewById(R.id.shoutcast_line);
text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
if(shoutcastHeading != null) {
shoutcastHeading.setVisibility(View.VISIBLE);
}
if(shoutcastLine != null) {
shoutcastLine.setVisibility(View.VISIBLE);
}
if(text != null) {
text.setText(trackInfoShoutcast);
text.setVisibility(View.VISIBLE);
}
} else {
if(shoutcastHeading != null) {
shoutcastHeading.setVisibility(View.GONE);
}
if(shoutcastLine != null) {
shoutcastLine.setVisibility(View.GONE);
}
if(text != null) {
text.setVisibility(View.GONE);
}
}
final View descriptionHeading = (View)trackInfoView.findViewById(R.id.description_heading);
final View descriptionLine = (View)trackInfoView.findViewById(R.id.description_line);
text = (TextView)trackInfoView.findViewById(R.id.description_text);
if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
if(descriptionHeading != null) {
descriptionHeading.setVisibility(View.VISIBLE);
}
if(descriptionLine != null) {
descriptionLine.setVisibility(View.VISIBLE);
}
if(text != null) {
text.setText(trackInfoDescription);
text.setVisibility(View.VISIBLE);
// Scrolling is posted to the scroll view so that it runs after the new text is laid out.
final ScrollView scrollView =
(ScrollView)trackInfoView.findViewById(R.id.scrollview);
if(scrollView != null) {
final Runnable runnable =
new ScrollToPositionRunnable3(this, scrollView);
scrollView.post(runnable);
}
}
} else {
if(descriptionHeading != null) {
descriptionHeading.setVisibility(View.GONE);
}
if(descriptionLine != null) {
descriptionLine.setVisibility(View.GONE);
}
if(text != null) {
text.setVisibility(View.GONE);
}
}
}
}
break;
}
}
@Override public boolean onPrepareOptionsMenu(Menu menu) {
boolean result = false;
// Checks the submenu items that match the current modes from preferences; a repeat mode not listed
// checks the off item.
final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
if(shuffleItem != null) {
final SubMenu subMenu = shuffleItem.getSubMenu();
if(subMenu != null) {
final PlaylistMode mode = getPlaylistMode();
final int id;
if(mode == PlaylistMode.SEQUENTIAL) {
id = R.id.shuffle_mode_off;
} else {
id = R.id.shuffle_mode_on;
}
final MenuItem shuffleModeItem = subMenu.findItem(id);
if(shuffleModeItem != null) {
shuffleModeItem.setChecked(true);
}
}
}
final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
if(repeatItem != null) {
final SubMenu subMenu = repeatItem.getSubMenu();
if(subMenu != null) {
int id;
switch(getRepeatMode()) {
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
final MenuItem repeatModeItem = subMenu.findItem(id);
if(repeatModeItem != null) {
repeatModeItem.setChecked(true);
}
}
}
result = super.onPrepareOptionsMenu(menu);
return result;
}
@Override protected void onRestart() {
super.onRestart();
// Only expandable playlists react here. An EXPANDED status starts a new expansion and SAVED
// reloads with a one-day age; other statuses do nothing.
if(playlistExpandable) {
ActivityTracker.onRestart();
final PlaylistStatus status = Audio66207_PlaylistManager.getStatus(this);
if(status == PlaylistStatus.EXPANDED) {
expandPlaylist();
} else if(status == PlaylistStatus.SAVED) {
loadPlaylist(DateUtils.DAY_IN_MILLIS);
}
}
}
@Override protected void onRestoreInstanceState(Bundle savedState) {
super.onRestoreInstanceState(savedState);
// The list state is applied in onResume, not here.
listState = (Parcelable)savedState.getParcelable("listState");
}
@Override protected void onResume() {
super.onResume();
if(listState != null) {
getListView().onRestoreInstanceState(listState);
listState = null;
}
ActivityTracker.onResume(this);
}
@Override public Object onRetainNonConfigurationInstance() {
retainingInstance = true;
return super.onRetainNonConfigurationInstance();
}
@Override public void onSaveInstanceState(Bundle savedState) {
super.onSaveInstanceState(savedState);
// Saves everything onCreate and onRestoreInstanceState read back. The track-info scroll offset is
// refreshed from the live view only while the info dialog is shown.
listState = getListView().onSaveInstanceState();
savedState.putParcelable("listState", listState);
if(pendingTrackInfoItem != null) {
savedState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
}
savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
if(showingTrackInfo) {
if(trackInfoView != null) {
View scrollView = trackInfoView.findViewById(R.id.scrollview);
if(scrollView != null) {
trackInfoScrollY = scrollView.getScrollY();
savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
}
}
}
savedState.putString("TrackInfoTitle", trackInfoTitle);
savedState.putString("TrackInfoAlbum", trackInfoAlbum);
savedState.putString("TrackInfoArtist", trackInfoArtist);
savedState.putString("TrackInfoYear", trackInfoYear);
savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
savedState.putString("TrackInfoDescription", trackInfoDescription);
savedState.putBoolean("StartProgressWhenActionReady", refreshProgressShowing);
savedState.putBoolean("NeedRefreshAction", needRefreshAction);
savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
savedState.putString("StatusText", statusText);
}
@Override protected void onStart() {
super.onStart();
ActivityTracker.onStart(this);
ActionBar bar = getSupportActionBar();
ThemeUtils.updateActionBar(bar, themeId);
playerType = PodcastPreferences.getPlayerType(this);
// The audio and cache services are bound once per start. The request flag stays set until onStop,
// so repeated calls do not bind again.
if(!serviceBound) {                   
if(!serviceBindRequested) {         
serviceBindRequested = true;      
Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.audio.action.START", null, this,
AudioService.class);
intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE",
0);
bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
bindService(new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.START", null, this,
AudioCacheService.class), secondaryServiceConnection, Context.BIND_AUTO_CREATE);
}
}
// Receivers are registered only when the field is null; onStop unregisters them and sets the
// fields to null, so the next onStart registers new ones.
if(audioServiceReceiver == null) {
IntentFilter filter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED");
filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED");
filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED");
filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR");
filter.addCategory(Intent.CATEGORY_DEFAULT);
audioServiceReceiver = new Audio66207$AudioServiceReceiver(this);
if(audioServiceReceiver != null) {
registerReceiver(audioServiceReceiver, filter);
}
}
if(setRingtoneReceiver == null) {
IntentFilter filter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET");
filter.addAction("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR");
filter.addCategory(Intent.CATEGORY_DEFAULT);
setRingtoneReceiver = new Audio66207$SetRingtoneReceiver(this);
if(setRingtoneReceiver != null) {
registerReceiver(setRingtoneReceiver, filter);
}
}
if(playlistManagerReceiver == null) {
IntentFilter filter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.broadcast.PLAYLIST_LOADED");
filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.broadcast.PLAYLIST_SAVED");
filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.broadcast.ERROR");
filter.addCategory(Intent.CATEGORY_DEFAULT);
playlistManagerReceiver = new Audio66207$PlaylistManagerReceiver(this);
if(playlistManagerReceiver != null) {
registerReceiver(playlistManagerReceiver, filter);
}
}
// Refreshes the seek bar now in case the service is already available.
updateSeekBar();
}
@Override protected void onStop() {
super.onStop();
if(playlistExpandable) {
// The save is skipped while the manager is already saving.
if(Audio66207_PlaylistManager.isSaving(this) == false) { 
savePlaylist();
}
}
if(loadTask != null) {
loadTask.cancel(true);
loadTask = null;
}
// Unbinds whenever a bind was requested, even if the connection never completed, and resets both
// flags for the next onStart.
if(serviceBound || serviceBindRequested) {
unbindService(audioServiceConnection);
unbindService(secondaryServiceConnection);
serviceBound = false;
serviceBindRequested = false;
}
if(audioServiceReceiver != null) {
unregisterReceiver(audioServiceReceiver);
audioServiceReceiver = null;
}
if(setRingtoneReceiver != null) {
unregisterReceiver(setRingtoneReceiver);
setRingtoneReceiver = null;
}
if(playlistManagerReceiver != null) {
unregisterReceiver(playlistManagerReceiver);
playlistManagerReceiver = null;
}
// Dropping the cached views makes the next setTrackTitle and updateSeekBar look them up again.
trackTitleView = null;
if(seekBar != null) {
// Removing the pending update keeps positionUpdater from running against a stopped screen.
seekBar.removeCallbacks(positionUpdater);
}
seekBar = null;
hideRefreshProgress();
ActivityTracker.onStop(this);
}
@Override protected void onUserLeaveHint() {
AudioService service = audioService;
}
private void setAsRingtone(int listPosition, int type) {
// Needs mounted external storage, a valid index and a track that is not a live stream. A plain
// ringtone also needs a phone radio, while notification and alarm sounds do not. The request goes
// to SetRingtoneService with the item, the folder and the type, and SetRingtoneReceiver listens
// for its broadcasts.
boolean externalStorageIsMounted =
Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
if(externalStorageIsMounted) {                      
if(playlist != null) {
AudioItem item = null;
if(playlist.isValidIndex(listPosition)) {
item = playlist.getItem(listPosition);
}
if(item != null) {
if(item.getTrackType().isLiveStream()) {
Toast.makeText(this,
getString(R.string.unable_to_set_live_stream,
getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
} else {
if(canSetRingtone() || type != RingtoneManager.TYPE_RINGTONE) {
Intent intent = new Intent(this, SetRingtoneService.class);
intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_ITEM", item);
intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_TYPE", type);
startService(intent);
} else {
Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
Toast.LENGTH_LONG).show();
}
}
} else {
Toast.makeText(this, R.string.error_could_not_get_selected_item,
Toast.LENGTH_LONG).show();
}
} else {
Toast.makeText(this, R.string.error_no_playlist,
Toast.LENGTH_LONG).show();
}
} else {                                            
Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
}
}
private void loadPlaylist(long maxAgeMillis) {
// Asks the manager to load the saved JSON playlist, with maxAgeMillis as the age limit.
// PlaylistManagerReceiver handles the loaded and not-loaded broadcasts.
Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.action.LOAD", null, this,
Audio66207_PlaylistManager.class);
intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME",
"Audio66207_playlist.json");
intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS",
maxAgeMillis);
startService(intent);
}
void updateListAdapter(ListView listView) {
if(listView != null) {
// Creates the adapter on the first call and otherwise swaps its playlist. It then restores the
// scroll position that savePreferences stored.
if(getListAdapter() == null) {
setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio66207));
} else {
PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
if(adapter != null) {
adapter.setPlaylist(playlist);
}
}
SharedPreferences prefs = getPreferences(MODE_PRIVATE);
if(prefs != null) {
int index = prefs.getInt("listIndex", 0);
int top = prefs.getInt("listTop", 0);
listView = getListView();
listView.setSelectionFromTop(index, top);
}
// A pending refresh plays track 0 when the service asked for auto-play or holds a track from
// another playlist, and the flag is then cleared.
if(refreshPlaylistPending && playlist != null && audioService != null) {
Playlist servicePlaylist = audioService.getPlaylist();
boolean playingPlaylist = playlist.isSamePlaylist(servicePlaylist); 
if(audioService.isAutoPlayRequested() || (audioService.hasTrack() && !playingPlaylist)) {
playTrack(0);
}
refreshPlaylistPending = false;
}
}
}
void updateShuffleIndicator(PlaylistMode mode) {
ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
if(imageView != null) {
switch(mode) {
case SHUFFLE:
imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
break;
case SEQUENTIAL:
imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
break;
default:
imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
break;
}
}                               
}
private void setPlaylistMode(PlaylistMode mode, String toastText) {
// Sets the mode on the activity's playlist and shuffles it for SHUFFLE. The service's playlist
// gets the same mode, but it is reshuffled only when hasSameOrder reports a different order from
// the activity's playlist, or when there is no activity playlist.
if(playlist != null) {
playlist.setPlaylistMode(mode);
if(mode == PlaylistMode.SHUFFLE) {
playlist.shuffle();
}
}
Playlist servicePlaylist = null;
if(audioService != null) {
servicePlaylist = audioService.getPlaylist();
}
if(servicePlaylist != null) {
servicePlaylist.setPlaylistMode(mode);
if(mode == PlaylistMode.SHUFFLE) {
if(playlist != null) {
if(servicePlaylist.hasSameOrder(playlist) == false) {
servicePlaylist.shuffle();
}
} else {
servicePlaylist.shuffle();
}
}
}
updateShuffleIndicator(mode);
// The enum name is stored for getPlaylistMode, and commit writes it before this returns.
SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", MODE_PRIVATE);
if(prefs != null) {
SharedPreferences.Editor editor = prefs.edit();
if(editor != null) {
editor.putString("PLAYLIST_MODE", mode.name());
editor.commit();
}
}
if(toastText != null && toastText.length() > 0) {
showToast(toastText);
}
}
void updateRepeatIndicator(RepeatMode mode) {
ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
if(imageView != null) {
switch(mode) {
case ONE_TRACK:
imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
break;
case ALL_TRACKS:
imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
break;
case OFF:
imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
break;
default:
imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
break;
}
}
}
private void setRepeatMode(RepeatMode mode, String toastText) {
// Sets the mode on the service and the playlist, updates the icon, and stores the enum name for
// getRepeatMode.
if(audioService != null) {
audioService.setRepeatMode(mode);
}
if(playlist != null) {
playlist.setRepeatMode(mode);
}
updateRepeatIndicator(mode);
SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", MODE_PRIVATE);
if(prefs != null) {
SharedPreferences.Editor editor = prefs.edit();
if(editor != null) {
editor.putString("REPEAT_MODE", mode.name());
editor.commit();
}
}
if(toastText != null && toastText.length() > 0) {
showToast(toastText);
}
}
private void showToast(String toastText) {
if(toastText != null && toastText.length() > 0) {
// One toast is reused, so quick mode changes replace its text instead of queueing new toasts.
if(toast == null) {
toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
}
if(toast != null) {
toast.setText(toastText);
toast.show();
}
}
}
void updatePlayPauseButtons(boolean playing) {
// Exactly one button is visible: pause when playing is true and the service holds this playlist,
// and play otherwise.
playing = playing && isPlayingPlaylist();
if(playButton == null) {
playButton = (ImageButton)findViewById(R.id.play);
}
if(playButton != null) {
if(playing) {
playButton.setVisibility(View.GONE);
} else {
playButton.setVisibility(View.VISIBLE);
}
}
if(pauseButton == null) {
pauseButton = (ImageButton)findViewById(R.id.pause);
}
if(pauseButton != null) {
if(playing) {
pauseButton.setVisibility(View.VISIBLE);
} else {
pauseButton.setVisibility(View.GONE);
}
}
}
void playTrack(int listPosition) {
// listPosition indexes both the playlist and the adapter. The service is started at that index
// with auto-play off.
if(playlist != null) {
playlist.setCurrentIndex(listPosition);
}
AudioItem item = (AudioItem)getListAdapter().getItem(listPosition);
if(item != null && audioService != null) {
audioService.setPlaylist(playlist);
audioService.refresh();
audioService.setAutoPlay(false);
final Intent intent = new Intent(audioService.getPlayAction(),
null, this, audioService.getClass());
intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX",
listPosition);
startService(intent);
// Dropping the cached title view makes updateSeekBar refresh the title from the service.
trackTitleView = null;
// Without an active bind, the play intent is also used to bind; otherwise the seek bar refreshes
// at once.
if(!serviceBound) {
serviceBindRequested = true;
bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
} else {
updateSeekBar();
}
}
}
private void setTotalTimeText(String text) {
if(totalTimeView == null) {
totalTimeView = (TextView)findViewById(R.id.time_total);
}
if(totalTimeView != null) {
totalTimeView.setText(text);
}
}
private String getRingtoneTypeName(int type) {
String result = null;
// Maps the three RingtoneManager types to display names and throws for any other type.
switch(type) {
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
throw new IllegalArgumentException("Invalid type: " + type);
}
return result;
}
void setCurrentTimeText(String text) {
if(currentTimeView == null) {
currentTimeView = (TextView)findViewById(R.id.time_current);
}
if(currentTimeView != null) {
currentTimeView.setText(text);
}
}
private String nowPlayingText(AudioItem item) {
// Builds the title with artist, album and year in parentheses and, for remote items, the URI
// appended, then wraps it in listening_to. For example, title "Song", artist "A" and year "1999"
// give "Song (A, 1999)". With no title, the URI alone is used, with no parenthesis and no appended
// URI.
String baseText = "";
if(item != null) {
baseText = item.getTitle();
if(baseText == null || baseText.length() <= 0) {
final String trackName = item.getUri();
if(trackName != null && trackName.length() > 0) {
baseText = item.getUri();
} else {
baseText = "";
}
} else {
String artist = item.getArtist();
String album = item.getAlbum();
String year = item.getYear();
boolean haveArtist = (artist != null && artist.length() > 0);
boolean haveAlbum = (album != null && album.length() > 0);
boolean haveYear = (year != null && year.length() > 0);
if(haveArtist || haveAlbum || haveYear) {
baseText += " (";
if(haveArtist) {
baseText += artist;
if(haveAlbum) {
baseText += ", " + album;
}
if(haveYear) {
baseText += ", " + year;
}
} else if(haveAlbum) {
baseText += album;
if(haveYear) {
baseText += ", " + year;
}
} else if(haveYear) {
baseText += year;
}                                   
baseText += ")";
}
if(item.isRemote()) {
if(baseText.length() > 0) {
baseText += " ";
}
baseText += item.getUri();
}
}
}
baseText = getString(R.string.listening_to, baseText);
return baseText;
}
final void setTrackTitle(String text) {
// The text is recorded even when the view is missing, so it is still saved with the instance
// state.
statusText = text;
if(trackTitleView == null) {
trackTitleView = (TextView)findViewById(R.id.track_title);
}
if(trackTitleView != null) {
trackTitleView.setText(text);
}
}
private void savePreferences() {
// Saves the first visible row and its pixel offset for updateListAdapter, and, when there is a
// playlist, its player state name and current index.
final View firstChild = getListView().getChildAt(0); 
final int index = getListView().getFirstVisiblePosition();
final int top = (firstChild == null) ? 0 : firstChild.getTop();
SharedPreferences prefs = getPreferences(MODE_PRIVATE);
if(prefs != null) {
SharedPreferences.Editor  editor = prefs.edit();
if(editor != null) {
editor.putInt("listIndex", index);
editor.putInt("listTop", top);
if(playlist != null) {
editor.putString("playerState", playlist.getPlayerState().name());
editor.putInt("currentTrack", playlist.getCurrentIndex());
}
editor.commit();
}
}
}
final boolean isPlayingPlaylist() {
return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
}
private boolean canSetRingtone() {
boolean result = false;
TelephonyManager telephoneManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
// True when a phone radio exists or when no telephony manager is returned.
result = (telephoneManager == null || telephoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE); 
return result;
}
private Intent createShareIntent() {
String text = "";
Intent result = null;
// Uses the service's now-playing text, with a remote item's URI appended, when the service has a
// track. Otherwise it uses the activity's current item, and finally the app title.
if(audioService != null && audioService.hasTrack()) {
String buffer = audioService.getNowPlayingText();
if(buffer != null && buffer.length() > 0 && !buffer.equals(getString(R.string.no_track))) {
text = getString(R.string.listening_to, buffer);
}
AudioItem pitem = audioService.getCurrentItem();
if(pitem != null && pitem.isRemote()) {
if(text.length() > 0) {
text += " ";
}
text += pitem.getUri();
}
} else if(playlist != null && playlist.getCurrentIndex() != -1) {
AudioItem aitem = playlist.getCurrentItem();
text = nowPlayingText(aitem);
}
if(text.length() == 0) {
text = getString(R.string.listening_to, ThemeUtils.getAppTitle(this, themeId));
}
result = new Intent(Intent.ACTION_SEND);
result.setType("text/plain");
result.putExtra(Intent.EXTRA_TEXT, text);
return result;
}
private void showRefreshProgress() {
// If the menu item does not exist yet, the request is kept in refreshProgressShowing and applied
// in onCreateOptionsMenu.
if(refreshMenuItem != null) {
refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
refreshProgressShowing = false;
} else {
refreshProgressShowing = true;
}
}
final void hideRefreshProgress() {
if(refreshMenuItem != null) {
refreshMenuItem.setActionView(null);
}
refreshProgressShowing = false;
}
final void updateSeekBar() {
// The seek bar is looked up on each call because onStop sets it to null. It is enabled only while
// the service holds this playlist, and a position or duration of -1 shows 0:00.
seekBar = (SeekBar)findViewById(R.id.seekbar);
if(seekBar != null) {
if(audioService != null && isPlayingPlaylist()) {
seekBar.setEnabled(true);
if(audioService.hasTrack()) {
seekBar.setMax(audioService.getDuration());
if(trackTitleView == null) {
setTrackTitle(audioService.getNowPlayingText());
}
int position = 0;
if((position = audioService.getPosition()) != -1) {
seekBar.setProgress(position);
setCurrentTimeText(TimeFormatter.format(position));
} else {
seekBar.setProgress(0);
setCurrentTimeText("0:00");
}
int duration = 0;
if((duration = audioService.getDuration()) != -1) {
setTotalTimeText(TimeFormatter.format(duration));
} else {
setTotalTimeText("0:00");
}
// While playing, positionUpdater is reposted one second ahead after any earlier post is removed,
// so only one stays pending.
if(audioService.isPlaying()) {
final long delayMillis = 1000;
seekBar.removeCallbacks(positionUpdater);
seekBar.postDelayed(positionUpdater, delayMillis);
}
} else {
seekBar.setProgress(0);
}
seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
updatePlayPauseButtons(audioService.isPlaying());
} else {
seekBar.setEnabled(false);
}
}
}
final void expandPlaylist() {
// Builds an empty named playlist with the stored modes and places it in the manager's static
// holder. It then asks the manager to fill it from the resource arrays and save it as JSON.
// Refresh progress stays until the receiver sees an expansion result or error.
Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.action.EXPAND", null,
getApplicationContext(), Audio66207_PlaylistManager.class);
Playlist newPlaylist = new PlaylistExpander(this)
.setName("Audio66207/playlist_481261_511117_66207")
.setSource(PlaylistSource.AUTOMATIC)
.setPlaylistMode(getPlaylistMode())
.setRepeatMode(getRepeatMode())
.setOwner(getClass().getName())
.build();
if(newPlaylist != null) {
Audio66207_PlaylistManager.setPlaylist(newPlaylist);
intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID",
R.array.Audio66207_track_files);
intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID",
R.array.Audio66207_track_titles);
intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
R.array.Audio66207_track_descriptions);
intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
R.array.Audio66207_track_types);
intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME",
"Audio66207_playlist.json");
intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
true);
startService(intent);
showRefreshProgress();
} else {
// If no playlist could be built, the list is refreshed with the current one.
Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
updateListAdapter(getListView());
}
}
final RepeatMode getRepeatMode() {
RepeatMode repeatMode = null;
final SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", MODE_PRIVATE);
if(prefs != null) {
// valueOf never returns null, so the fallback below runs only when the preferences object is null;
// a stored name that is not a RepeatMode throws.
repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
RepeatMode.OFF.name()));
}
if(repeatMode == null) {
if(playlist != null) {
repeatMode = playlist.getRepeatMode();
} else if(audioService != null) {
repeatMode = audioService.getRepeatMode();
} else {
repeatMode = RepeatMode.OFF;
}
}
return repeatMode;
}
final PlaylistMode getPlaylistMode() {
PlaylistMode mode = null;
SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", MODE_PRIVATE);
if(prefs != null) {
// Reads the stored enum name and defaults to SEQUENTIAL. The fallback below, like the one in
// getRepeatMode, runs only when the preferences object is null.
mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
PlaylistMode.SEQUENTIAL.name()));
}
if(mode == null) {
if(playlist != null) {
mode = playlist.getPlaylistMode();
} else if(audioService != null) {
mode = audioService.getPlaylistMode();
} else {
mode = PlaylistMode.SEQUENTIAL;
}
}
return mode;
}
final void savePlaylist() {
Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66207.PlaylistManager.action.SAVE", null, this,
Audio66207_PlaylistManager.class);
intent.putExtra(
"fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME",
"Audio66207_playlist.json");
// The manager takes the playlist from its static holder, so it is set before the save request is
// sent.
Audio66207_PlaylistManager.setPlaylist(playlist);
startService(intent);
}
// True when the cache service holds a local copy of the given track
boolean isDownloaded(String uri) {
// A null or empty URI counts as not downloaded.
return audioCacheService != null && uri != null && uri.length() > 0
&& new File(audioCacheService.getFilePath(uri)).exists();
}
// Hands a freshly loaded playlist to the service, carrying over the current track and state
void syncServicePlaylist(Playlist newPlaylist) {
if(audioService != null && newPlaylist != null) {
Playlist oldPlaylist = audioService.getPlaylist();
if(oldPlaylist != null) {
Playlist.beginMerge();
// When the service holds a different object, the new playlist must match it by isSamePlaylist or
// nothing changes. The current track is then found by the old index if it still matches the
// service's item, otherwise by item and then by URI.
if(oldPlaylist != playlist) {
if(!oldPlaylist.isSamePlaylist(newPlaylist)) {
// Returning here leaves the service's playlist untouched.
return;
}
int trackIndex = oldPlaylist.getCurrentIndex();
if(trackIndex == -1 ||
!AudioItem.isSame(oldPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
AudioItem item = audioService.getCurrentItem();
if(item != null) {
trackIndex = newPlaylist.indexOf(item);
if(trackIndex == -1) {
trackIndex = newPlaylist.indexOfUri(item.getUri());
}
} else {
trackIndex = -1;
}
}
// An index that is not found, -1, leaves the new playlist's current index unchanged.
if(newPlaylist.isValidIndex(trackIndex)) {
newPlaylist.setCurrentIndex(trackIndex);
}
}
// The service's player state is copied whenever the service already had a playlist.
newPlaylist.setPlayerState(audioService.getState());
}
audioService.setPlaylist(newPlaylist);
audioService.refresh();
}
}
}
