/*
 * Updates the activity's player controls from the audio service's broadcasts. onReceive does
 * nothing unless activity.isPlayerActive() is true, so broadcasts while the service holds another
 * playlist leave the screen alone. STATE_CHANGED maps the state name to a PlayerState, sets the
 * buttons, ticker, progress and title for that state, and then redraws the list. POSITION_CHANGED
 * moves the seek bar and the current time text, and NOW_PLAYING_TEXT_CHANGED and ERROR set the
 * title. Any other action matches no branch and changes nothing.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio66143$AudioServiceReceiver extends BroadcastReceiver {
  final Audio66143 activity;

  public Audio66143$AudioServiceReceiver(Audio66143 activity) {
    super();

    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if (activity.isPlayerActive()) {
      if ("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.STATE");
        intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);

        // Enum.valueOf throws for a null or unknown name, so the STATE extra must hold the exact
        // name of a PlayerState constant.
        PlayerState state = PlayerState.valueOf(stateName);
        switch (state) {
        // Preparing shows the pause button, stops the ticker and zeroes the seek bar and time
        // text, so the new track is shown from 0:00.
        case Preparing:
          if (activity.audioService != null) {
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
          }

          Audio66143.showPlayingState(activity, true);
          Audio66143.stopTicker(activity);

          if (activity.progressBar != null) {
            activity.progressBar.setProgress(0);
          }

          Audio66143.showCurrentTime(activity, "0:00");
          break;

        // Stopped resets progress through resetProgress, which looks the seek bar up again if
        // onStop cleared it.
        case Stopped:
          Audio66143.resetProgress(activity);
          Audio66143.showPlayingState(activity, false);
          Audio66143.stopTicker(activity);

          // Clear the title unless it already shows the "no track" text
          if (activity.statusText != null
              && !activity.statusText
                  .equals(activity.getString(R.string.no_track))) {
            activity.setTrackTitle("");
          }
          break;

        case Playing:
          activity.updateSeekBar();
          Audio66143.showPlayingState(activity, true);
          Audio66143.stopTicker(activity);
          break;

        // Paused is the only state that starts the ticker; every other handled state calls
        // stopTicker, which also makes the current time view visible again.
        case Paused:
          Audio66143.showPlayingState(activity, false);
          Audio66143.startTicker(activity);
          break;

        default:
          break;
        }

        // The rows are redrawn after every state change; the adapter is cast to BaseAdapter.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.progressBar != null) {
          // The extra defaults to 0 when missing; it is used on the same scale as the maximum that
          // updateSeekBar sets from getDuration().
          int position = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.SEEK_POSITION", 0);
          activity.progressBar.setProgress(position);
          Audio66143.showCurrentTime(activity, Audio66143.formatTime(position));
        }
      }
      else if ("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlayingText = intent
            .getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.NOW_PLAYING_TEXT");
        // A null or empty text becomes the no_track string; a real text becomes an empty title
        // while the service is stopped and the title is not already no_track, matching the Stopped
        // case above.
        if (nowPlayingText == null || nowPlayingText.length() == 0) {
          nowPlayingText = activity.getString(R.string.no_track);
        }
        else if (activity.audioService != null
            && activity.audioService.getState() == PlayerState.Stopped
            && activity.statusText != null
            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
          // Do not set the player title when the player is stopped
          nowPlayingText = "";
        }

        activity.setTrackTitle(nowPlayingText);
      }
      else if ("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR".equals(action)) {
        String message = intent
            .getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.ERROR_MESSAGE");
        // A missing message keeps the current title.
        if (message != null) {
          activity.setTrackTitle(message);
        }
      }
    }
  }
}
