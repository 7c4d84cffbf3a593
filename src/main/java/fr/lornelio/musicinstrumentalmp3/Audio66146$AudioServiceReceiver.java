/*
 * Passes playback broadcasts from the audio service on to the Audio66146 screen. Play state
 * changes drive the play and pause buttons, the seek bar, the elapsed-time ticker and the title.
 * Position updates move the seek bar and the time label, and text and error broadcasts set the
 * title. Each broadcast is dropped unless the activity's playlist is the one the service holds, so
 * playback of another playlist never redraws this screen. The receiver reads the activity's
 * package-visible fields directly and calls its static helpers with the activity as the argument.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio66146$AudioServiceReceiver extends BroadcastReceiver {
    
    
        /**
         * Activity whose views, fields and service reference this receiver reads and updates; the
         * constructor sets it once and it is never replaced.
         */
        final Audio66146 audioActivity;


        public Audio66146$AudioServiceReceiver(Audio66146 audioActivity) {
            this.audioActivity = audioActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // isCurrentPlaylistPlaying is also false while the service is unbound or no playlist
            // is loaded yet, so broadcasts that arrive before binding or loading are ignored
            // entirely.
            boolean isCurrentPlaylistPlaying = false;
            if (audioActivity.isCurrentPlaylistPlaying()) {
            	isCurrentPlaylistPlaying = true;
            }
            if (!isCurrentPlaylistPlaying) {
            	return;
            }
            if ("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.STATE");
                intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
                // STATE must be an exact PlayerState name; valueOf throws on a missing or
                // unknown one.
                PlayerState state = PlayerState.valueOf(stateName);
                if (state != null) {
                    switch (state) {
                    // Preparing means a new track is loading: the title is refreshed from the
                    // service, the pause button is shown, the ticker is stopped with the time
                    // label left visible, and progress goes back to 0:00 before any
                    // POSITION_CHANGED arrives.
                    case Preparing:
                        if (audioActivity.audioService != null) {
                            audioActivity.setTrackTitle(audioActivity.audioService.getNowPlayingText());
                        }
                        Audio66146.showPlayingState(audioActivity, true);
                        Audio66146.stopTicker(audioActivity);
                        if (audioActivity.seekBar != null) {
                            audioActivity.seekBar.setProgress(0);	                        
                        }
                        Audio66146.showCurrentTime(audioActivity, "0:00");
                        break;
                    // updateSeekBar reloads the maximum, position and total time from the service
                    // and starts its once-a-second refresh while the service reports playing.
                    case Playing:
                        audioActivity.updateSeekBar();                         
                        Audio66146.showPlayingState(audioActivity, true);
                        Audio66146.stopTicker(audioActivity);
                        break;
                    // The play button returns and the ticker starts, driving TimeBlinkCallback on
                    // the elapsed-time label for as long as playback stays paused.
                    case Paused:
                        Audio66146.showPlayingState(audioActivity, false);
                        Audio66146.startTicker(audioActivity);
                        break;
                    // The title is blanked only when it does not already show the no-track string,
                    // so that string survives a stop.
                    case Stopped:
                        Audio66146.resetProgress(audioActivity);
                        Audio66146.showPlayingState(audioActivity, false);
                        Audio66146.stopTicker(audioActivity);
                        if (audioActivity.statusText != null 
                                && !audioActivity.statusText.equals(audioActivity.getString(
                                R.string.no_track))) {
                            audioActivity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                    }    
                }
                // Rows are re-bound after each STATE_CHANGED, including states the switch ignores,
                // so row contents that depend on the player state are rebuilt.
                BaseAdapter adapter = (BaseAdapter) 
                        		      audioActivity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED".equals(action)) {
                if (audioActivity.seekBar != null) {	                
                    // The position uses the same unit as the seek bar maximum, which updateSeekBar
                    // takes from audioService.getDuration(); formatTime turns it into the label
                    // text.
                    int position = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.SEEK_POSITION", 0);
                    audioActivity.seekBar.setProgress(position);
                    Audio66146.showCurrentTime(audioActivity, Audio66146.formatTime(position));
                } else {
                }
            } else if ("fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // A missing or empty text becomes the no-track string. A non-empty text is blanked
                // instead while the service is stopped and the title is not already no-track, the
                // same rule as the Stopped branch above.
                String nowPlayingText = intent.getStringExtra(
                        "fr.lornelio.musicinstrumentalmp3.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = audioActivity.getString(R.string.no_track);         
                } else {
                    if (audioActivity.audioService != null
                            && audioActivity.audioService.getState() == PlayerState.Stopped
                            && audioActivity.statusText != null 
                            && !audioActivity.statusText.equals(audioActivity.getString(
                            R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                audioActivity.setTrackTitle(nowPlayingText);
            } else if ("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR".equals(action)) {
                // The message replaces the title only when the extra is present; an ERROR
                // broadcast without it leaves the title unchanged.
                String message = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.ERROR_MESSAGE");
                if (message != null) {
                    audioActivity.setTrackTitle(message);
                }
            } 
            
        }
   
}
