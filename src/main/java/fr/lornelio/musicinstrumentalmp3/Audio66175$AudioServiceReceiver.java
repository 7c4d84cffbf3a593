/*
 * Turns the audio service's broadcasts into updates of the Audio66175 screen: play and pause
 * buttons, seek bar, elapsed time, blinking ticker, track title and list rows. The activity
 * registers it in onStart for five actions and unregisters it in onStop. It writes the activity's
 * package-visible fields and calls its static helpers directly, on the main thread where the
 * activity's own code also runs.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio66175$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; every update goes through this activity.
     */
    final Audio66175 activity;

    public Audio66175$AudioServiceReceiver(Audio66175 activity) {
        super();
        this.activity = activity;
    }
    
    public void onReceive(Context context, Intent intent) {
        PlayerState playbackState = null;
        String intentAction = intent.getAction();

        BaseAdapter adapter = null;
        // isServicePlayingPlaylist is false when the service is unbound, when the activity has no
        // playlist, or when the service holds another playlist. In all three cases every action is
        // dropped, errors included.
        if(this.activity.isServicePlayingPlaylist()) {
            if("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED".equals(intentAction)) {
                String state = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.STATE");
                int type = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not a PlayerState name.
                playbackState = PlayerState.valueOf(state);
                switch(playbackState) {
                    // A new track is starting, so the title is refreshed from the service when it
                    // is bound, the ticker stops, and the seek bar and elapsed time go back to
                    // zero.
                    case Preparing: {
                        if(this.activity.audioService != null) 
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        Audio66175.showPlayingState(this.activity, true);
                        Audio66175.stopTicker(this.activity);
                        if(this.activity.seekBar != null) 
                            this.activity.seekBar.setProgress(0);
                        Audio66175.showCurrentTime(this.activity, "0:00");
                        break;
                    }
                    // updateSeekBar reads the duration and position from the service and
                    // reschedules the one-second progress updates.
                    case Playing: {
                        this.activity.updateSeekBar();
                        Audio66175.showPlayingState(this.activity, true);
                        Audio66175.stopTicker(this.activity);
                        break;
                    }
                    // Paused is the only state that starts the ticker; the other three states stop
                    // it.
                    case Paused: {
                        Audio66175.showPlayingState(this.activity, false);
                        Audio66175.startTicker(this.activity);
                        break;
                    }
                    // The title is cleared only if it shows something other than the no_track
                    // string, so a "no track" message stays visible after a stop.
                    case Stopped: {
                        Audio66175.resetProgress(this.activity);
                        Audio66175.showPlayingState(this.activity, false);
                        Audio66175.stopTicker(this.activity);

                        if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // List rows are redrawn after every STATE_CHANGED, whatever the state.
                adapter = (BaseAdapter)this.activity.getListAdapter();
                if(adapter != null) 
                    adapter.notifyDataSetChanged();
            } else {
                if("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED".equals(intentAction)) {
                    if(this.activity.seekBar != null) {
                        // A missing SEEK_POSITION extra reads as 0, which moves the bar to the
                        // start and shows formatTime(0). Nothing happens until the seek bar has
                        // been found.
                        int offsetInt = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.SEEK_POSITION", 0);
                        this.activity.seekBar.setProgress(offsetInt);
                        Audio66175.showCurrentTime(this.activity, Audio66175.formatTime(offsetInt));
                    } else {
                    }
                } else {
                    if("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                        String trackTitle = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.NOW_PLAYING_TEXT");
                        // Missing or empty text becomes the no_track string. While the service is
                        // stopped, non-empty text is replaced by an empty title unless the title
                        // currently shows no_track, which matches the Stopped case above.
                        if(trackTitle != null && trackTitle.length() != 0) {
                            if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && (this.activity.statusText != null)) {
                                if(!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                                    trackTitle = "";
                                }
                            }
                        } else {
                            trackTitle = this.activity.getString(R.string.no_track);
                        }
                        this.activity.setTrackTitle(trackTitle);
                    } else {
                        // TRACK_CHANGED is in the activity's filter but is accepted and ignored.
                        if("fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED".equals(intentAction)) {
                        } else {
                            if("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR".equals(intentAction)) {
                                // An ERROR without a message leaves the title unchanged.
                                String errorMessage = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.ERROR_MESSAGE");
                                if(errorMessage != null) {
                                    this.activity.setTrackTitle(errorMessage);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
