/*
 * Robolectric tests for the Audio66207 screen, whose tracks are shorter (95000 ms, shown as 1:35)
 * and whose track info is checked by year, not by album. The sound test walks all three context
 * menu groups before it checks the live-stream refusal for the alarm.
 */
package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;

import android.media.RingtoneManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class Audio66207Test extends ScreenTestBase<Audio66207> {
	public Audio66207Test() {
		// 95000 ms is 1:35, and the 72000 ms position below is 1:12.
		super(Audio66207.class, 9, 95000, a -> a.playlist, a -> a.infoTask != null);
	}

	@Test
	public void tapPlaysAndTheControlsFollow() {
		checkControls("Drums instrumental 1", "Drums instrumental 2", "1:35", 72000, "1:12");
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreRemembered() {
		checkShuffleAndRepeat();
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		checkTrackInfo(1, "Drums instrumental 2", "The Drummer", METADATA_KEY_YEAR, "1999", R.id.year_text, "Drums and strings");
	}

	@Test
	public void soundsAreSetFromTheContextMenuButNotFromALiveStream() {
		Audio66207 a = open(null).get();
		// Slot 0 only pads the array, so the menu group number indexes the array directly: group 1
		// is ringtone, 2 is notification and 3 is alarm.
		int[] types = {0, RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		for (int group = 1; group <= 3; group++) {
			checkSetsSound(a, group, 0, types[group]);
			// Each sound type must end up pointing at a URI whose last path segment is "7".
			assertEquals("7", RingtoneManager.getActualDefaultRingtoneUri(a, types[group]).getLastPathSegment());
		}
		a.playlist = live(a, "http://127.0.0.1:1/live");
		context(a, 3, 0);
		assertEquals("A live stream cannot be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listShareAboutAndCurrentTrack() {
		Audio66207 a = open(null).get();
		checkList(a, "Drums instrumental 2", R.drawable.audio66207_background_image);
		// The share check starts from track index 1 here, so the current-track message names track
		// 2 first and track 1 second.
		checkShare(a, 1, "Listening to Drums instrumental 2", "Listening to Drums instrumental 1");
	}
}
