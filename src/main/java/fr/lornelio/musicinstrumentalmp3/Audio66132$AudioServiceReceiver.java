/*
 * Turns playback broadcasts from the audio service into updates of the Audio66132 activity's
 * controls: the play and pause buttons, the seek bar, the elapsed time, the track title and the
 * list rows. Every broadcast is ignored unless isPlayingHere reports that the service is playing
 * the activity's own playlist. The receiver reads and writes the activity's package-visible fields
 * (seekBar, ticker, timeCurrentView, statusText, audioService) directly. The activity's onStart
 * creates and registers it, and onStop unregisters it.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio66132$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio66132 activity;

	public Audio66132$AudioServiceReceiver(Audio66132 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Broadcasts about playback of another playlist are dropped, so this screen only mirrors
		// playback of its own list.
		if (activity.isPlayingHere())
		{
			if ("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.STATE");
				intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
				// The STATE extra must be a PlayerState name, since valueOf throws for null or
				// any other string.
				PlayerState playbackState = PlayerState.valueOf(state);
				switch (playbackState)
				{
					// A new track is starting, so the title is taken from the service and the
					// pause button is shown. The ticker is stopped and the time view made visible
					// again, and the position is reset to 0:00 before any POSITION_CHANGED
					// arrives.
					case Preparing:
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayButtons(true);
						if (activity.ticker != null && activity.timeCurrentView != null)
						{
							activity.ticker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;

					// Playing refreshes the whole seek bar from the service, which also schedules
					// the periodic progress updates in updateSeekBar.
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayButtons(true);
						if (activity.ticker != null && activity.timeCurrentView != null)
						{
							activity.ticker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;

					// Paused is the only state that starts the ticker; Preparing, Playing and
					// Stopped stop it and make the time view visible again.
					case Paused:
						activity.updatePlayButtons(false);
						if (activity.ticker != null)
						{
							activity.ticker.start();
						}
						break;

					case Stopped:
						// onStop sets seekBar to null, so it is looked up again here before being
						// reset to 0.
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
						if (activity.ticker != null && activity.timeCurrentView != null)
						{
							activity.ticker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The title is cleared on stop unless it already shows the no-track text,
						// in which case that text is kept.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;
				}
				// The rows are rebuilt after every state change, whichever state arrived.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// SEEK_POSITION defaults to 0 when absent, and the same value drives both the
					// bar and the formatted elapsed time. Nothing is updated while seekBar is
					// null.
					int seekPosition = intent.getIntExtra("fr.lornelio.musicinstrumentalmp3.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String title = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track string. Otherwise, if the service is
				// Stopped and the title is not already the no-track string, the title is blanked
				// instead.
				if (title == null || title.length() == 0)
				{
					title = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
					activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
				{
					title = "";
				}
				activity.setTrackTitle(title);
			}
			else if ("fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to update on a track change
			}
			else if ("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR".equals(action))
			{
				// An error without a message leaves the current title as it was.
				String errorMessage = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
