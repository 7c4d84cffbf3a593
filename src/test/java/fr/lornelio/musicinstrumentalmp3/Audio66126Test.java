/*
 * Runs the Audio66126 screen through the shared list, control, mode, track-info, sound and share
 * checks. The expected values are for its guitar tracks, each reported as 3723000 ms long.
 */
package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.RingtoneManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Audio66126Test extends ScreenTestBase<Audio66126> {
	public Audio66126Test() {
		// 3723000 ms is 3723 s, which is 1 hour, 2 minutes and 3 seconds, so the total reads
		// 1:02:03.
		super(Audio66126.class, 1, 3723000, a -> a.playlist, a -> a.infoLoadTask != null);
	}

	@Test
	public void listShowsTheTracksOverTheBackground() {
		checkList(open(null).get(), "Guitar instrumental 2", R.drawable.audio66126_background_image);
	}

	@Test
	public void tapPlaysAndTheControlsFollow() {
		// A seek to 59999 ms shows 0:59, because the seconds are cut off, not rounded.
		checkControls("Guitar instrumental 1", "Guitar instrumental 2", "1:02:03", 59999, "0:59");
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreRemembered() {
		checkShuffleAndRepeat();
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		checkTrackInfo(0, "Guitar instrumental 1", "The Guitarist", METADATA_KEY_ALBUM, "Strings", R.id.album_text, "Solo guitar");
	}

	@Test
	public void soundsAreSetFromTheContextMenuButNotFromALiveStream() {
		Audio66126 a = open(null).get();
		checkSetsSound(a, 3, 1, RingtoneManager.TYPE_ALARM);
		// The playlist is replaced by a live one, so the same alarm path meets a live entry.
		a.playlist = live(a, "http://127.0.0.1:1/live");
		context(a, 2, 0);
		assertEquals("A live stream cannot be set as the notification sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareAboutAndCurrentTrack() {
		Audio66126 a = open(null).get();
		checkShare(a, 0, "Listening to Guitar instrumental 1", "Listening to Guitar instrumental 2");
		Dialog about = ShadowDialog.getLatestDialog();
		// The About dialog comes from the shared About item and carries the app name and version.
		assertEquals("About Music Instrumental MP3", shadowOf((AlertDialog) about).getTitle().toString());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
	}
}
