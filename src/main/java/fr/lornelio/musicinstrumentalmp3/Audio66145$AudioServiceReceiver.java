/*
 * Turns AudioService broadcasts into updates of the owning Audio66145's seek bar, current time,
 * track title and play/pause buttons. Every broadcast is dropped unless the service is bound and
 * plays the activity's own playlist, so playback started from another list leaves this screen
 * untouched. State changes also redraw every list row, while position, now-playing and error
 * broadcasts touch only the seek bar, time and title. The receiver calls straight into
 * package-visible activity fields and methods, so it relies on the activity having run onCreate
 * before onStart registers it.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio66145$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio66145                activity;                           // the list player whose controls this receiver updates
    public Audio66145$AudioServiceReceiver(Audio66145 act)
    {
        super();
        activity = act;
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while the service is unbound or holds another playlist,
        // so broadcasts arriving before the connection, or for another list, change nothing here.
        if (activity.isPlayingThisPlaylist())
        {
            if ("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED".equals(action))
            {
                String stateStr = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.STATE");
                int playerTypeValue = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0); // not presently needed
                // valueOf throws if the STATE extra is missing or is not the name of a
                // PlayerState, so the sender must always include a valid state name.
                switch (PlayerState.valueOf(stateStr))
                {
                case Preparing:
                {
                    if (activity.audioService != null)
                    {
                        // The title is refreshed from the service while preparing only if the
                        // service is still bound; otherwise the old title stays until a
                        // now-playing broadcast arrives.
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    // Show the pause button because the player is loading:
                    activity.updatePlayPauseButtons(true);
                    // The ticker is stopped for every handled state except Paused, which is the
                    // only one that starts it.
                    activity.stopTicker();

                    // Reset the seek bar position and call the current time "0:00"
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");

                    break;
                }
                case Stopped:
                    // resetSeekBar looks the seek bar up itself when the field is null, unlike the
                    // Preparing case, which skips a null bar and only resets the time text.
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTicker();
                    // A title that is exactly the no_track string is kept, so the "no track"
                    // message survives a stop; any other title is cleared to an empty string.
                    if ((activity.statusText != null) && !(activity.statusText.equals(activity.getString(R.string.no_track))))
                    {
                        // Clear the status text
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    // refreshSeekBar reloads the duration and position from the service and
                    // schedules the one-second progress updates while it plays.
                    activity.refreshSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTicker();
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTicker();
                    break;
                default:
                    break;
                }

                // The rows are redrawn after each state change so they can show the new state; the
                // cast holds because the activity installs a PlaylistAdapter, and a missing
                // adapter is skipped.
                BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                if (baseAdapter != null)
                {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // A missing SEEK_POSITION extra moves the bar back to 0 and the time to the
                    // formatted 0.
                    int seekPosition = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }
            else if ("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlaying = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.NOW_PLAYING_TEXT");
                // An empty or missing text is replaced by the no_track string, which the Stopped
                // case then leaves in place.
                if ((nowPlaying == null) || (nowPlaying.length() == 0))
                {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                else
                {
                    // While the service is stopped a non-empty text is blanked, unless the title
                    // currently shows no_track, in which case the new text replaces it.
                    if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped)
                            && (activity.statusText != null) && !(activity.statusText.equals(activity.getString(R.string.no_track))))
                    {
                        // reset to empty while stopped
                        nowPlaying = "";
                    }
                }
                activity.setTrackTitle(nowPlaying);
            }
            else if ("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.ERROR_MESSAGE");
                // A missing message leaves the title as it was; a present one replaces it.
                if (status != null)
                {
                    activity.setTrackTitle(status);
                }
            }
        }
    }
}
