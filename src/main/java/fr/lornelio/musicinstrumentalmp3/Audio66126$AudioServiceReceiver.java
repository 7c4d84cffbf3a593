/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's controls.
 * The activity creates this receiver in onStart, with a filter for the state, position,
 * now-playing-text, track-changed and error actions, and unregisters it in onStop. A broadcast has
 * no effect unless isPlaylistActive() reports that the service holds the activity's playlist, so
 * playback of another playlist leaves this screen untouched. State changes set the play/pause
 * buttons, the blinking time ticker and the seek bar, then redraw the list so the row indicators
 * follow the new state.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio66126$AudioServiceReceiver extends BroadcastReceiver {
   final Audio66126 activity;

   /**
    * The activity is held for the receiver's whole life, and every branch reads and writes its
    * package-visible fields directly.
    */
   public Audio66126$AudioServiceReceiver(Audio66126 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(this.activity.isPlaylistActive()) {
         if("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.STATE");
            intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
            // valueOf throws IllegalArgumentException for a name that is not a PlayerState and
            // NullPointerException when the STATE extra is missing.
            PlayerState state = PlayerState.valueOf(stateName);
            switch(state) {
            // A track that is about to start takes its title from the service, shows pause, stops
            // the blink and resets the bar and the time label to zero.
            case Preparing:
               if(this.activity.audioService != null) {
                  this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
               }

               Audio66126.showPlayingState(this.activity, true);
               Audio66126.stopTicker(this.activity);
               if(this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }

               Audio66126.showCurrentTime(this.activity, "0:00");
               break;
            case Stopped:
               Audio66126.resetProgress(this.activity);
               Audio66126.showPlayingState(this.activity, false);
               Audio66126.stopTicker(this.activity);
               // The title is cleared only when the label shows something other than the no-track
               // text, so that placeholder survives a stop.
               if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  this.activity.setTrackTitle("");
               }
               break;
            case Playing:
               Audio66126 audio = this.activity;
               this.activity.refreshPlaybackUi();
               Audio66126.showPlayingState(this.activity, true);
               Audio66126.stopTicker(this.activity);
               break;
            // Paused shows play and starts the ticker, so the current time blinks until Playing or
            // Preparing stops it.
            case Paused:
               Audio66126.showPlayingState(this.activity, false);
               Audio66126.startTicker(this.activity);
               break;
            default:
               break;
            }

            // Rows are redrawn after every state change, whatever the state.
            BaseAdapter aa = (BaseAdapter)this.activity.getListAdapter();
            if(aa != null) {
               aa.notifyDataSetChanged();
            }
         } else if("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED".equals(action)) {
            if(this.activity.seekBar != null) {
               // The position uses the same units as the seek bar's max, which refreshPlaybackUi
               // sets from getDuration, and it also drives the time label.
               int seekPosition = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(seekPosition);
               Audio66126.showCurrentTime(this.activity, Audio66126.formatTime(seekPosition));
            } else {
               Audio66126 audio = this.activity;
            }
         } else if("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Audio66126 audio = this.activity;
            String title = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.NOW_PLAYING_TEXT");
            // A non-empty title is blanked when the service reports Stopped and the label is not
            // showing no-track. An empty or missing title falls back to the no-track text.
            if(title != null && title.length() != 0) {
               if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  title = "";
               }
            } else {
               title = this.activity.getString(R.string.no_track);
            }

            this.activity.setTrackTitle(title);
         } else if(!"fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED".equals(action)) {
            if("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR".equals(action)) {
               String errorMessage = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.ERROR_MESSAGE");
               if(errorMessage != null) {
                  this.activity.setTrackTitle(errorMessage);
               }
            }
         }
      }

   }
}
