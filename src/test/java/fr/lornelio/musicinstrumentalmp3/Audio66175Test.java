/*
 * Robolectric tests for the Audio66175 screen that feed its trumpet titles, background, durations
 * and tags to the shared checks in ScreenTestBase. A live stream swapped in for the playlist must
 * be refused with a toast when it is chosen as the notification sound.
 */
package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static org.junit.Assert.assertEquals;

import android.media.RingtoneManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class Audio66175Test extends ScreenTestBase<Audio66175> {
	public Audio66175Test() {
		// This screen is ready once infoTask is non-null. 125000 ms equals the "2:05" length
		// checked in the controls test.
		super(Audio66175.class, 8, 125000, a -> a.playlist, a -> a.infoTask != null);
	}

	@Test
	public void listShowsTheTracksOverTheBackground() {
		checkList(open(null).get(), "Trumpet instrumental 2", R.drawable.audio66175_background_image);
	}

	@Test
	public void tapPlaysAndTheControlsFollow() {
		checkControls("Trumpet instrumental 1", "Trumpet instrumental 2", "2:05", 61000, "1:01");
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreRemembered() {
		checkShuffleAndRepeat();
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		checkTrackInfo(0, "Trumpet instrumental 1", "The Trumpeter", METADATA_KEY_ALBUM, "Brass", R.id.album_text, "Solo trumpet");
	}

	@Test
	public void soundsAreSetFromTheContextMenuButNotFromALiveStream() {
		Audio66175 a = open(null).get();
		checkSetsSound(a, 3, 1, RingtoneManager.TYPE_ALARM);
		// This replaces the playlist after the alarm sound has been set, so the toast checked next
		// comes from the refusal alone.
		a.playlist = live(a, "http://127.0.0.1:1/live");
		context(a, 2, 0);
		assertEquals("A live stream cannot be set as the notification sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareAboutAndCurrentTrack() {
		checkShare(open(null).get(), 0, "Listening to Trumpet instrumental 1", "Listening to Trumpet instrumental 2");
	}
}
