/*
 * Tests AudioService playback by calling onStartCommand and idling the main looper, with
 * Robolectric's MediaPlayer shadow making every track last 10 s. A receiver registered on the
 * application records every state, position, now-playing, track and error broadcast in order.
 * Helpers read the extra of the latest broadcast of a kind, so each assertion sees the service's
 * most recent report. The tests cover play, pause, resume, seek and stop, next and previous at the
 * ends of the list under each repeat mode, the automatic advance at a track's end, and asset
 * tracks, including one that does not exist.
 */
package fr.lornelio.musicinstrumentalmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String P = "fr.lornelio.musicinstrumentalmp3.";
	/**
	 * Broadcasts are kept in arrival order; last() searches from the end.
	 */
	private final List<Intent> received = new ArrayList<Intent>();
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		// Every track lasts 10 s and is ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Registered as the screens register their AudioServiceReceiver.
		IntentFilter filter = new IntentFilter(P + "broadcast.STATE_CHANGED");
		for (String action : new String[] {"POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED", "ERROR"}) {
			filter.addAction(P + "broadcast." + action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < 3; i++) {
			// Three FILE tracks named T0 to T2 at loopback URLs. The media info provider below
			// answers for them, so nothing is fetched.
			items.add(new AudioItem("http://127.0.0.1/t" + i + ".mp3", "T" + i, "", PlayerType.FILE));
		}
		playlist = new Playlist("Audio66122/playlist", null, PlaylistSource.AUTOMATIC, items);
		// setupService creates the service through its lifecycle before the playlist is handed
		// over.
		service = Robolectric.setupService(AudioService.class);
		service.setPlaylist(playlist);
	}

	private void send(String action, int trackIndex) {
		Intent intent = new Intent(action, null, service, AudioService.class);
		// A negative index leaves out the TRACK_INDEX extra, as pause, stop, next and previous
		// need.
		if (trackIndex >= 0) {
			intent.putExtra(P + "extra.TRACK_INDEX", trackIndex);
		}
		send(intent);
	}

	private void send(Intent intent) {
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void play(int trackIndex) {
		send(service.getPlayAction(), trackIndex);
	}

	private void elapse(int seconds) {
		// Advancing the paused looper's clock fires the service's timed position ticks and track
		// completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The extra of the last broadcast of that action. */
	private String last(String action, String extra) {
		for (int i = received.size() - 1; i >= 0; i--) {
			if (received.get(i).getAction().equals(P + "broadcast." + action)) {
				// String.valueOf turns an absent extra into the text "null". The method returns a
				// real null only when no broadcast of that action has arrived.
				return String.valueOf(received.get(i).getExtras().get(P + "extra." + extra));
			}
		}
		return null;
	}

	private String state() {
		return last("STATE_CHANGED", "STATE");
	}

	private String nowPlaying() {
		return last("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT");
	}

	@Test
	public void playPauseResumeSeekStopAndDestroy() {
		play(1);
		assertEquals("Playing", state());
		assertEquals("T1", nowPlaying());
		assertEquals("T1", service.getNowPlayingText());
		elapse(2);
		// Two seconds of playback give a position of 2000 ms.
		assertEquals("2000", last("POSITION_CHANGED", "SEEK_POSITION"));

		send(service.getPauseAction(), -1);
		assertEquals("Paused", state());
		play(1);
		assertEquals("Playing", state());
		// Playing the same track after a pause resumes at 2000 ms rather than restarting.
		assertEquals(2000, service.getPosition());

		service.seekTo(7000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7000", last("POSITION_CHANGED", "SEEK_POSITION"));
		assertEquals(7000, service.getPosition());

		send(service.getPauseAction(), -1);
		// PLAY_IF_PAUSED carries the paused track as an AudioItem extra and must bring playback
		// back to Playing.
		Intent afterAd = new Intent(P + "audio.action.PLAY_IF_PAUSED").putExtra(P + "extra.AUDIO_ITEM", playlist.getItem(1));
		send(afterAd);
		assertEquals("Playing", state());

		send(service.getStopAction(), -1);
		assertEquals("Stopped", state());
		assertFalse(service.hasTrack());
		assertEquals("", service.getNowPlayingText());

		// Destroyed while playing, the service stops and its position ticks end.
		play(0);
		service.onDestroy();
		elapse(2);
		assertEquals("Stopped", state());
	}

	@Test
	public void nextAndPreviousAcrossTheEndsFollowTheRepeatMode() {
		// With the repeat mode the service starts with, previous on the first track stays on T0
		// and next on the last track stops.
		play(0);
		send(service.getPreviousAction(), -1);
		assertEquals("T0", nowPlaying());
		play(2);
		send(service.getNextAction(), -1);
		assertEquals("Stopped", state());

		// In both modes, previous from T0 wraps to T2 and next from T2 wraps back to T0.
		for (RepeatMode mode : new RepeatMode[] {RepeatMode.ALL_TRACKS, RepeatMode.ONE_TRACK}) {
			service.setRepeatMode(mode);
			play(0);
			send(service.getPreviousAction(), -1);
			assertEquals("T2", nowPlaying());
			send(service.getNextAction(), -1);
			assertEquals("T0", nowPlaying());
			assertEquals("Playing", state());
		}
	}

	@Test
	public void theEndOfATrackAdvancesAsTheRepeatModeSays() {
		play(1);
		// Ten seconds is one full track, so T1 ends and T2 starts; another ten seconds end T2 and
		// playback stops.
		elapse(10);
		assertEquals("T2", nowPlaying());
		elapse(10);
		assertEquals("Stopped", state());

		service.setRepeatMode(RepeatMode.ONE_TRACK);
		play(1);
		int changes = received.size();
		elapse(10);
		assertEquals("T1", nowPlaying());
		// The title is T1 both before and after the replay, so a growing broadcast count is what
		// shows that the track restarted.
		assertTrue(received.size() > changes);

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		play(2);
		elapse(10);
		assertEquals("T0", nowPlaying());
		assertEquals("Playing", state());
	}

	@Test
	public void assetTracksPlayFromThePlaylistFolderAndAMissingOneIsReported() {
		List<AudioItem> items = new ArrayList<AudioItem>();
		// ASSET tracks are named by file name alone, and the test expects them to be found under
		// the playlist's folder.
		items.add(new AudioItem("track1.mp3", "Track one", "", PlayerType.ASSET));
		items.add(new AudioItem("missing.mp3", "Lost", "", PlayerType.ASSET));
		service.setPlaylist(new Playlist("Audio66122/playlist", null, PlaylistSource.AUTOMATIC, items));
		play(0);
		assertEquals("Playing", state());
		assertFalse(service.isStreaming());
		play(1);
		assertEquals("Stopped", state());
		// The missing asset stops playback, and the error message names the track's title, "Lost".
		assertTrue(last("ERROR", "ERROR_MESSAGE").contains("Lost"));
	}
}
