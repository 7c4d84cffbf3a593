/*
 * Drives the Audio66146 screen directly, without the shared check helpers. It covers the list, the
 * player controls, shuffle and repeat kept across a rebuild, and the tag-based track info that
 * survives recreation. It also covers ringtone, notification and alarm requests handed to
 * SetRingtoneService, which refuses live entries, and sharing with the shared menu items. Each
 * step reads the service or the views right after idling, so the screen's posted updates have
 * landed first.
 */
package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class Audio66146Test extends ScreenTestBase<Audio66146> {
	public Audio66146Test() {
		// Every track lasts 10 s and is ready at once.
		super(Audio66146.class, 5, 10000, a -> a.playlist, a -> !a.showingTrackInfo);
	}

	@Test
	public void listShowsTheTracksTapPlaysAndTheControlsDriveThePlayer() {
		Audio66146 screen = open(null).get();
		assertNotNull(screen.audioCacheService);
		// There are two rows. Row 1's view, built by the adapter, shows the second cello track.
		assertEquals(2, screen.getListAdapter().getCount());
		View row = screen.getListAdapter().getView(1, null, screen.getListView());
		assertEquals("Cello instrumental 2", ((TextView) row.findViewById(R.id.title)).getText().toString());
		ImageView background = (ImageView) screen.findViewById(R.id.background_image);
		// The background bitmap must have been decoded from the screen's own drawable resource.
		assertEquals(R.drawable.audio66146_background_image, shadowOf(((BitmapDrawable) background.getDrawable()).getBitmap()).getCreatedFromResId());
		shadowOf(screen.getListView()).performItemClick(0);
		idle();
		assertTrue(service.isPlaying());
		assertEquals("Cello instrumental 1", text(screen, R.id.track_title));
		// 10000 ms is 10 s, so the total reads 0:10.
		assertEquals("0:10", text(screen, R.id.time_total));
		click(screen, R.id.pause);
		assertTrue(service.isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(screen, R.id.play);
		assertTrue(service.isPlaying());
		click(screen, R.id.next);
		assertEquals("Cello instrumental 2", text(screen, R.id.track_title));
		click(screen, R.id.prev);
		assertEquals("Cello instrumental 1", text(screen, R.id.track_title));
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// The seek only shows once the main looper has run the posted update: 4000 ms becomes
		// 0:04.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4000, service.getPosition());
		assertEquals("0:04", text(screen, R.id.time_current));
		// Stopping clears the title and resets the current time to 0:00.
		menu(screen, R.id.stop);
		assertTrue(service.isStopped());
		assertEquals("", text(screen, R.id.track_title));
		assertEquals("0:00", text(screen, R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatFollowTheMenuAndTheBoxesAndAreRemembered() {
		ActivityController<Audio66146> controller = open(null);
		Audio66146 screen = controller.get();
		// One click on the repeat box moves it to repeat one and shows its toast.
		click(screen, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, icon(screen, R.id.indicator_repeat));
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		menu(screen, R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(screen, R.id.indicator_shuffle));
		// The reopened screen must restore both modes from the stored playlist. A click on the
		// shuffle box then turns shuffle off on the service.
		controller.pause().stop().destroy();
		screen = open(null).get();
		assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, icon(screen, R.id.indicator_repeat));
		click(screen, R.id.indicator_shuffle_box);
		assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, icon(screen, R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		// Every bundled track's descriptor reads as the same source here.
		DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("bundled"), METADATA_KEY_ARTIST, "Cellist");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("bundled"), METADATA_KEY_ALBUM, "Strings");
		ActivityController<Audio66146> controller = open(null);
		// Item 6 on row 0 asks for the track info, filled in from the metadata registered above.
		context(controller.get(), 6, 0);
		awaitTrackInfo(controller.get());
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Cello instrumental 1", text(info, R.id.title_text));
		assertEquals("Cellist", text(info, R.id.artist_text));
		// After recreation the dialog must still be showing and still hold the album tag.
		controller.recreate();
		info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Strings", text(info, R.id.album_text));
	}

	@Test
	public void tracksBecomeRingtoneNotificationOrAlarmButNoLiveStream() {
		// MEDIA_MOUNTED is the only state StorageState.isWritable accepts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Audio66146 screen = open(null).get();
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		Intent set = null;
		// Groups 1 to 3 on row 1 ask for ringtone, notification and alarm in turn. Each request is
		// removed as it is checked, so the next check sees only its own.
		for (int group = 1; group <= 3; group++) {
			context(screen, group, 1);
			set = started.remove(started.size() - 1);
			assertEquals(types[group - 1], set.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", -1));
			assertEquals("track2.mp3", ((AudioItem) set.getParcelableExtra(P + "SetRingtoneService.AUDIO_ITEM")).getUri());
		}
		// The alarm request, run as the system runs it, sets the sound and confirms it to the screen.
		assertEquals("Audio66146", set.getStringExtra(P + "SetRingtoneService.AUDIO_FOLDER"));
		// The last request from the loop is the alarm one. Handling it reports RINGTONE_SET and
		// sets the default alarm URI.
		assertEquals(P + "SetRingtoneService.RINGTONE_SET", SetRingtoneServiceTest.handle(set));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
		screen.playlist = live(screen, "http://127.0.0.1:1/live");
		// started is cleared first, so an empty list proves the live request started nothing.
		started.clear();
		context(screen, 2, 0);
		assertTrue(started.isEmpty());
		assertEquals("A live stream cannot be set as the notification sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareNamesTheTrackAboutAndGoToCurrentTrackWork() {
		Audio66146 screen = open(null).get();
		// Group 4 on row 1 shares the second cello track.
		context(screen, 4, 1);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Cello instrumental 2"));
		shadowOf(screen.getListView()).performItemClick(0);
		idle();
		menu(screen, R.id.share);
		share = shadowOf(screen).getNextStartedActivity();
		assertEquals("Listening to Cello instrumental 1", share.getStringExtra(Intent.EXTRA_TEXT));
		// This screen has a fixed list, so its options menu has no refresh item.
		assertNull(options(screen).findItem(R.id.refresh));
		menu(screen, R.id.about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		menu(screen, R.id.goto_current_track);
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
	}
}
