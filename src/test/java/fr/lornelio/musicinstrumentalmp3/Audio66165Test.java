/*
 * Robolectric tests for the Audio66165 screen, built on the shared checks in ScreenTestBase with
 * this screen's saxophone titles, background, durations and tags. In the last case a live stream
 * replaces the playlist, and asking for it as the notification sound must give a refusal toast.
 */
package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static org.junit.Assert.assertEquals;

import android.media.RingtoneManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class Audio66165Test extends ScreenTestBase<Audio66165> {
	public Audio66165Test() {
		// 125000 ms and the "2:05" passed to checkControls are the same length. This screen's
		// readiness is judged by its trackInfoTask field, not by a loadTask.
		super(Audio66165.class, 7, 125000, a -> a.playlist, a -> a.trackInfoTask != null);
	}

	@Test
	public void listShowsTheTracksOverTheBackground() {
		checkList(open(null).get(), "Saxophone instrumental 2", R.drawable.audio66165_background_image);
	}

	@Test
	public void tapPlaysAndTheControlsFollow() {
		// 61000 ms, the position checked after a seek, renders as "1:01".
		checkControls("Saxophone instrumental 1", "Saxophone instrumental 2", "2:05", 61000, "1:01");
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreRemembered() {
		checkShuffleAndRepeat();
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		checkTrackInfo(0, "Saxophone instrumental 1", "The Saxophonist", METADATA_KEY_ALBUM, "Strings", R.id.album_text, "Solo saxophone");
	}

	@Test
	public void soundsAreSetFromTheContextMenuButNotFromALiveStream() {
		Audio66165 a = open(null).get();
		checkSetsSound(a, 3, 1, RingtoneManager.TYPE_ALARM);
		a.playlist = live(a, "http://127.0.0.1:1/live");
		context(a, 2, 0);
		assertEquals("A live stream cannot be set as the notification sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareAboutAndCurrentTrack() {
		checkShare(open(null).get(), 0, "Listening to Saxophone instrumental 1", "Listening to Saxophone instrumental 2");
	}
}
