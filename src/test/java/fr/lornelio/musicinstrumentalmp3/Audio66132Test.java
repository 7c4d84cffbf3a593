/*
 * Runs the Audio66132 screen through the shared checks, and also covers two flows of its own.
 * Shuffle and repeat are set from the indicator boxes and the menu, and both must come back after
 * the screen is rebuilt. A playlist is saved and then loaded through its PlaylistManager, and the
 * loaded list must show up on the screen.
 */
package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.RingtoneManager;
import android.view.Menu;
import android.view.Window;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class Audio66132Test extends ScreenTestBase<Audio66132> {
	public Audio66132Test() {
		// Every bundled track lasts 3:20.
		super(Audio66132.class, 2, 200000, a -> a.playlist, a -> a.loadTask != null);
	}

	@Test
	public void listShowsTheTracksOverTheBackground() {
		checkList(open(null).get(), "Violin instrumental 2", R.drawable.audio66132_background_image);
	}

	@Test
	public void tapPlaysAndTheControlsFollow() {
		// 75000 ms is 75 s, which shows as 1:15. After the control checks, the title view is
		// empty.
		Audio66132 a = checkControls("Violin instrumental 1", "Violin instrumental 2", "3:20", 75000, "1:15");
		assertEquals("", text(a, R.id.track_title));
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreRemembered() {
		ActivityController<Audio66132> c = open(null);
		Audio66132 a = c.get();
		// One click on the shuffle box turns shuffle on, one click on the repeat box gives repeat
		// one, and the menu then switches to repeat all.
		a.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
		assertEquals(PlaylistMode.SHUFFLE, a.playlist.getPlaylistMode());
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(R.drawable.ic_indicator_repeat_one, icon(a, R.id.indicator_repeat));
		assertTrue(menu(a, R.id.repeat_mode_all));
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
		// Once the screen is destroyed, the reopened one must restore both modes and their icons.
		c.pause().stop().destroy();

		a = open(null).get();
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_all, icon(a, R.id.indicator_repeat));
		Menu checked = options(a);
		// Check marks are set in onPreparePanel, so the menu is prepared before it is read.
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, checked);
		assertTrue(checked.findItem(R.id.repeat_mode_all).isChecked());
		menu(a, R.id.shuffle_mode_off);
		assertEquals(PlaylistMode.SEQUENTIAL, a.playlist.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, icon(a, R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		checkTrackInfo(1, "Violin instrumental 2", "The Violinist", METADATA_KEY_YEAR, "1998", R.id.year_text, "Violin and strings");
	}

	@Test
	public void soundsAreSetFromTheContextMenuButNotFromALiveStream() {
		Audio66132 a = open(null).get();
		checkSetsSound(a, 1, 0, RingtoneManager.TYPE_RINGTONE);
		a.playlist = live(a, "http://127.0.0.1:1/live");
		context(a, 3, 0);
		assertEquals("A live stream cannot be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareAboutCurrentTrackAndNoRefreshForAFixedList() {
		checkShare(open(null).get(), 1, "Listening to Violin instrumental 2", "Listening to Violin instrumental 1");
	}

	@Test
	public void aPlaylistTheManagerLoadsIsShown() {
		Audio66132 a = open(null).get();
		// The manager is given a one-track playlist. The intents must run in this order: SAVE
		// writes it to the named file, and LOAD reads it back.
		Audio66132_PlaylistManager.setPlaylist(new PlaylistExpander(a).setName("Audio66132/playlist_481261_511117_66132")
				.addTracks(new String[] {"track2.mp3"}, new String[] {"Saved violin"}, new String[] {""}, new String[] {"asset"}).build());
		for (String action : new String[] {"SAVE", "LOAD"}) {
			Intent intent = new Intent(P + "Audio66132.PlaylistManager.action." + action, null, app, Audio66132_PlaylistManager.class)
					.putExtra(P + "PlaylistManager.extra.FILENAME", "Audio66132_playlist.json");
			Robolectric.buildIntentService(Audio66132_PlaylistManager.class, intent).create().handleIntent();
		}
		// Idling delivers the loaded playlist to the screen before the rows are counted.
		idle();
		assertEquals(1, a.getListView().getAdapter().getCount());
		assertEquals("Saved violin", ((AudioItem) a.getListView().getAdapter().getItem(0)).getTitle());
	}
}
