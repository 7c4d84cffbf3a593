/*
 * Robolectric tests for the Audio66148 screen; most of them pass this screen's track titles,
 * background drawable, durations and tags to shared checks in ScreenTestBase. The sound test then
 * replaces the playlist with a live stream and expects a toast that refuses it as the notification
 * sound.
 */
package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static org.junit.Assert.assertEquals;

import android.media.RingtoneManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class Audio66148Test extends ScreenTestBase<Audio66148> {
	public Audio66148Test() {
		// 125000 ms is 2:05, the length that checkControls expects below. The last lambda reports
		// whether the screen's loadTask has been created.
		super(Audio66148.class, 6, 125000, a -> a.playlist, a -> a.loadTask != null);
	}

	@Test
	public void listShowsTheTracksOverTheBackground() {
		checkList(open(null).get(), "Organ instrumental 2", R.drawable.audio66148_background_image);
	}

	@Test
	public void tapPlaysAndTheControlsFollow() {
		checkControls("Organ instrumental 1", "Organ instrumental 2", "2:05", 61000, "1:01");
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreRemembered() {
		checkShuffleAndRepeat();
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		checkTrackInfo(0, "Organ instrumental 1", "The Organist", METADATA_KEY_ALBUM, "Pipes", R.id.album_text, "Solo organ");
	}

	@Test
	public void soundsAreSetFromTheContextMenuButNotFromALiveStream() {
		Audio66148 a = open(null).get();
		checkSetsSound(a, 3, 1, RingtoneManager.TYPE_ALARM);
		// The stream points at port 1 on the loopback address. After the swap, context group 2,
		// item 0 must give a toast and set no sound.
		a.playlist = live(a, "http://127.0.0.1:1/live");
		context(a, 2, 0);
		assertEquals("A live stream cannot be set as the notification sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareAboutAndCurrentTrack() {
		checkShare(open(null).get(), 0, "Listening to Organ instrumental 1", "Listening to Organ instrumental 2");
	}
}
