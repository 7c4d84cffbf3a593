package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio66146Test {
	private static final String P = "fr.lornelio.musicinstrumentalmp3.";
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> started = new ArrayList<Intent>();
	private AudioService service;
	private ActivityController<Audio66146> controller;
	private Audio66146 screen;

	@Before
	public void setUp() {
		// Every track lasts 10 s and is ready at once; the bound services are the real ones.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		service = Robolectric.setupService(AudioService.class);
		serve(P + "audio.action.START", AudioService.class, service);
		serve(P + "AudioCache.action.START", AudioCacheService.class, Robolectric.setupService(AudioCacheService.class));
	}

	private void serve(String action, Class<?> cls, Service bound) {
		Intent bind = new Intent(action, null, app, cls);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, cls), bound.onBind(bind));
	}

	/** Opens the screen as the start screen does: its sixth entry. */
	private void open() {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		dashboard.getListView().performItemClick(null, 5, 5);
		controller = Robolectric.buildActivity(Audio66146.class, shadowOf(dashboard).getNextStartedActivity()).setup();
		screen = controller.get();
		run();
	}

	/** Hands the screen's start intents to the player service, as the system would; keeps the others. */
	private void run() {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
				service.onStartCommand(intent, 0, 1);
			} else {
				started.add(intent);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		run();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private Menu menu() {
		Menu menu = new MenuBuilder(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	private void select(int id) {
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(id));
		run();
	}

	/** Chooses a context menu entry (its group) on a row. */
	private void context(int group, int row) {
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
		run();
	}

	private int drawable(int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listShowsTheTracksTapPlaysAndTheControlsDriveThePlayer() {
		open();
		assertNotNull(screen.audioCacheService);
		assertEquals(2, screen.getListAdapter().getCount());
		View row = screen.getListAdapter().getView(1, null, screen.getListView());
		assertEquals("Cello instrumental 2", ((TextView) row.findViewById(R.id.title)).getText().toString());
		ImageView background = (ImageView) screen.findViewById(R.id.background_image);
		assertEquals(R.drawable.audio66146_background_image, shadowOf(((BitmapDrawable) background.getDrawable()).getBitmap()).getCreatedFromResId());
		shadowOf(screen.getListView()).performItemClick(0);
		run();
		assertTrue(service.isPlaying());
		assertEquals("Cello instrumental 1", text(R.id.track_title));
		assertEquals("0:10", text(R.id.time_total));
		click(R.id.pause);
		assertTrue(service.isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertTrue(service.isPlaying());
		click(R.id.next);
		assertEquals("Cello instrumental 2", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Cello instrumental 1", text(R.id.track_title));
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4000, service.getPosition());
		assertEquals("0:04", text(R.id.time_current));
		select(R.id.stop);
		assertTrue(service.isStopped());
		assertEquals("", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatFollowTheMenuAndTheBoxesAndAreRemembered() {
		open();
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, drawable(R.id.indicator_repeat));
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		select(R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, drawable(R.id.indicator_shuffle));
		controller.pause().stop().destroy();
		open();
		assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, drawable(R.id.indicator_repeat));
		click(R.id.indicator_shuffle_box);
		assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, drawable(R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		// Every bundled track's descriptor reads as the same source here.
		DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("bundled"), METADATA_KEY_ARTIST, "Cellist");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("bundled"), METADATA_KEY_ALBUM, "Strings");
		open();
		context(6, 0);
		for (int i = 0; !screen.showingTrackInfo && i < 2000; i++) {
			Thread.sleep(10); // the tags are read off the main thread
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Cello instrumental 1", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Cellist", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
		controller.recreate();
		screen = controller.get();
		info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Strings", ((TextView) info.findViewById(R.id.album_text)).getText().toString());
	}

	@Test
	public void tracksBecomeRingtoneNotificationOrAlarmButNoLiveStream() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open();
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		Intent set = null;
		for (int group = 1; group <= 3; group++) {
			context(group, 1);
			set = started.remove(started.size() - 1);
			assertEquals(types[group - 1], set.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", -1));
			assertEquals("track2.mp3", ((AudioItem) set.getParcelableExtra(P + "SetRingtoneService.AUDIO_ITEM")).getUri());
		}
		// The alarm request, run as the system runs it, sets the sound and confirms it to the screen.
		assertEquals("Audio66146", set.getStringExtra(P + "SetRingtoneService.AUDIO_FOLDER"));
		Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
		Robolectric.buildIntentService(SetRingtoneService.class, set).create().handleIntent();
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(P + "SetRingtoneService.RINGTONE_SET", sent.get(sent.size() - 1).getAction());
		screen.playlist = new Playlist("Audio66146/live", null, PlaylistSource.AUTOMATIC, Collections.singletonList(
				new AudioItem("http://127.0.0.1:1/live", "Live", "", PlayerType.STREAM)));
		started.clear();
		context(2, 0);
		assertTrue(started.isEmpty());
		assertEquals("A live stream cannot be set as the notification sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareNamesTheTrackAboutAndGoToCurrentTrackWork() {
		open();
		context(4, 1);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Cello instrumental 2"));
		shadowOf(screen.getListView()).performItemClick(0);
		run();
		select(R.id.share);
		share = shadowOf(screen).getNextStartedActivity();
		assertEquals("Listening to Cello instrumental 1", share.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(menu().findItem(R.id.refresh));
		select(R.id.about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		select(R.id.goto_current_track);
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
	}
}
