/*
 * Updates the activity's player controls from the audio service's broadcasts, and does so only
 * while the activity's playlist is the one the service holds. State changes update the play/pause
 * buttons, the ticker, the seek bar and the title, and then redraw the list. Position broadcasts
 * move the seek bar and the current-time text. Now-playing and error broadcasts replace the title.
 * The receiver reads and writes the activity's package-visible fields directly, and the activity
 * creates it in onStart and registers it for these five actions.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio66207$AudioServiceReceiver extends BroadcastReceiver {
final Audio66207 activity;
public Audio66207$AudioServiceReceiver(Audio66207 activity) {
super();
this.activity = activity;
}
@Override public void onReceive(Context context, Intent intent) {
String action = intent.getAction();
// Broadcasts about another playlist are ignored, so a service playing something else never changes
// this screen's controls.
if(activity.isPlayingPlaylist()) {
if("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED".equals(action)) {
String stateName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.STATE");
int type = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE",
0);
// valueOf throws if the state extra is missing or is not a PlayerState name.
PlayerState state = PlayerState.valueOf(stateName);
switch(state) {
// Preparing shows the service's title and the pause button, and resets progress to 0:00 before any
// position arrives.
case Preparing:
if(activity.audioService != null) {
activity.setTrackTitle(activity.audioService.getNowPlayingText());
}
activity.updatePlayPauseButtons(true);
if(activity.ticker != null && activity.currentTimeView != null) {
activity.ticker.stop();
activity.currentTimeView.setVisibility(View.VISIBLE);
}
if(activity.seekBar != null) {
activity.seekBar.setProgress(0);
}
activity.setCurrentTimeText("0:00");
break;
case Stopped:
{
// The seek bar field is looked up again here because onStop sets it to null.
if(activity.seekBar == null) {
activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
}
if(activity.seekBar != null) {
activity.seekBar.setProgress(0);
}
activity.setCurrentTimeText("0:00");
activity.updatePlayPauseButtons(false);
if(activity.ticker != null && activity.currentTimeView != null) {
activity.ticker.stop();
activity.currentTimeView.setVisibility(View.VISIBLE);
}
// The title is cleared unless it is null or already shows the no-track text. A stopped player is
// therefore left with either an empty title or that message.
if(activity.statusText != null && !activity.statusText.equals(
activity.getString(R.string.no_track))) {
activity.setTrackTitle("");
}
break;
}
// Paused starts the ticker, while Preparing, Stopped and Playing stop it and force the
// current-time view visible.
case Paused:
activity.updatePlayPauseButtons(false);
if(activity.ticker != null) {
activity.ticker.start();
}
break;
case Playing:
// updateSeekBar reloads the duration and position and schedules positionUpdater while the service
// is playing.
activity.updateSeekBar();
activity.updatePlayPauseButtons(true);
if(activity.ticker != null && activity.currentTimeView != null) {
activity.ticker.stop();
activity.currentTimeView.setVisibility(View.VISIBLE);
}
break;
default:
break;
}
// Rows are redrawn after every state change so they are rebuilt from the current data.
BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
if(adapter != null) {
adapter.notifyDataSetChanged();
}
} else if("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED".equals(action)) {
if(activity.seekBar != null) {
// The extra uses the same scale as the seek bar maximum that updateSeekBar takes from getDuration,
// and it defaults to 0 when absent.
int position = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.SEEK_POSITION", 0);
activity.seekBar.setProgress(position);
activity.setCurrentTimeText(TimeFormatter.format(position));
}
} else if("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
String text = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.NOW_PLAYING_TEXT");
// A missing or empty text falls back to the no-track string.
if(text == null || text.length() == 0) {
text = activity.getString(R.string.no_track);
} else {
// With the service stopped, a non-empty text is blanked unless the title already shows the
// no-track text, which matches the Stopped case above.
if(activity.audioService != null && 
activity.audioService.getState() == PlayerState.Stopped) {
if(activity.statusText != null && 
!activity.statusText.equals(activity.getString(R.string.no_track))) {
text = "";
}
}
}
activity.setTrackTitle(text);
} else if("fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED".equals(action)) {
} else if("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR".equals(action)) {
final String message = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.ERROR_MESSAGE");
// A null message leaves the title unchanged.
if(message != null) {
activity.setTrackTitle(message);
}
}
}
}
}
