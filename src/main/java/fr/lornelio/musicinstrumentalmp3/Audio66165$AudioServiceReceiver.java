/*
 * Turns the audio service's broadcasts into updates of the Audio66165 screen it was built with:
 * play and pause buttons, seek bar, time text, track title and list rows. Every broadcast is
 * ignored unless the activity reports that the service is playing the activity's own playlist.
 * State changes also redraw the list adapter. Position changes move the seek bar. Now-playing text
 * and error messages go to the track title.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio66165$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Held for the receiver's whole life; the activity creates and registers it in onStart and
     * unregisters it in onStop.
     */
    final Audio66165 activity;

    public Audio66165$AudioServiceReceiver(Audio66165 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isServicePlayingPlaylist needs a bound service and an activity playlist in the same
        // order as the service's, so broadcasts about another playlist, or sent before binding,
        // change nothing here.
        if(activity.isServicePlayingPlaylist()) {
            if("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.STATE");
                intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlayerState constant: Enum.valueOf
                // throws NullPointerException when it is missing and IllegalArgumentException for
                // any other text.
                switch(PlayerState.valueOf(state)) {
                // A new track is loading: the title comes from the service, the pause button
                // shows, blinking stops and the position reads 0:00 until POSITION_CHANGED
                // broadcasts arrive.
                case Preparing:
                    if(activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    Audio66165.setPlayPauseButtons(activity, true);
                    Audio66165.stopProgressIndicator(activity);
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    Audio66165.setCurrentTime(activity, "0:00");
                    break;

                case Stopped:
                    Audio66165.resetSeekBar(activity);
                    Audio66165.setPlayPauseButtons(activity, false);
                    Audio66165.stopProgressIndicator(activity);
                    // The title is cleared only when it is not already the no_track text, so a
                    // no-track message survives a stop.
                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;

                case Playing:
                    Audio66165.isVerbosePlayback();
                    // updateSeekBar re-reads duration and position from the service and, while it
                    // plays, schedules progressUpdater one second later.
                    activity.updateSeekBar();
                    Audio66165.setPlayPauseButtons(activity, true);
                    Audio66165.stopProgressIndicator(activity);
                    break;

                case Paused:
                    Audio66165.setPlayPauseButtons(activity, false);
                    // Paused starts the ticker the activity builds around BlinkRunnable6, and play
                    // shows again.
                    Audio66165.startProgressIndicator(activity);
                    break;

                default:
                    break;
                }
                // Redraws rows after any state so they reflect it; the cast throws
                // ClassCastException if the list adapter is not a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            if("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED".equals(action)) {
                if(activity.seekBar != null) {
                    // SEEK_POSITION uses the same unit as the seek bar's max, which updateSeekBar
                    // sets to the service's duration; a missing extra gives 0.
                    int position = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    Audio66165.setCurrentTime(activity, Audio66165.formatTime(position));
                } else
                {
                    Audio66165.isVerboseSeek();
                }
            } else
            if("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Audio66165.isVerboseNowPlaying();
                String nowPlayingText = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows no_track. Non-empty text is blanked while the
                // service is Stopped and the title shows something other than no_track, matching
                // the Stopped case above.
                if(nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = activity.getString(R.string.no_track);
                else
                if(activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    nowPlayingText = "";
                activity.setTrackTitle(nowPlayingText);
            } else
            if(!"fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED".equals(action)
                    && "fr.lornelio.musicinstrumentalmp3.broadcast.ERROR".equals(action))
            {
                // Only ERROR reaches this branch; TRACK_CHANGED passes through every branch
                // without effect. A missing ERROR_MESSAGE leaves the title as it was.
                String errorMessage = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.ERROR_MESSAGE");
                if(errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
