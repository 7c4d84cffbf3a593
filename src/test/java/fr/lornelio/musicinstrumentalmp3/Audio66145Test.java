/*
 * Runs the Audio66145 screen through the shared checks. The alarm case follows the request into
 * the test media store and the default alarm setting.
 */
package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static org.junit.Assert.assertEquals;

import android.media.RingtoneManager;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class Audio66145Test extends ScreenTestBase<Audio66145> {
	public Audio66145Test() {
		super(Audio66145.class, 4, 125000, a -> a.playlist, a -> a.trackInfoTask != null);
	}

	@Test
	public void listShowsTheTracksOverTheBackground() {
		checkList(open(null).get(), "Harp instrumental 2", R.drawable.audio66145_background_image);
	}

	@Test
	public void tapPlaysAndTheControlsFollow() {
		// 125000 ms shows as 2:05, and the seek to 61000 ms as 1:01.
		checkControls("Harp instrumental 1", "Harp instrumental 2", "2:05", 61000, "1:01");
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreRemembered() {
		checkShuffleAndRepeat();
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		checkTrackInfo(0, "Harp instrumental 1", "The Harpist", METADATA_KEY_ALBUM, "Strings", R.id.album_text, "Solo harp");
	}

	@Test
	public void soundsAreSetFromTheContextMenuButNotFromALiveStream() {
		Audio66145 a = open(null).get();
		checkSetsSound(a, 3, 1, RingtoneManager.TYPE_ALARM);
		// The alarm default now points at the row the test media store created, and that row holds
		// the title of row 1.
		assertEquals("7", RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_ALARM).getLastPathSegment());
		assertEquals("Harp instrumental 2", SetRingtoneServiceTest.MediaStoreProvider.inserted.getAsString(MediaStore.MediaColumns.TITLE));
		// With a live playlist, the notification request on row 0 is refused.
		a.playlist = live(a, "http://127.0.0.1:1/live");
		context(a, 2, 0);
		assertEquals("A live stream cannot be set as the notification sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareAboutAndCurrentTrack() {
		checkShare(open(null).get(), 0, "Listening to Harp instrumental 1", "Listening to Harp instrumental 2");
	}
}
