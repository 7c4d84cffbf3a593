package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio66207Test {
	private static final String P = "fr.lornelio.musicinstrumentalmp3.";
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> started = new ArrayList<>();
	private AudioService service;

	@Before
	public void services() {
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "audio.action.START", null, app, AudioService.class),
				new ComponentName(app, AudioService.class), service.onBind(new Intent()));
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
	}

	/** The dashboard's tenth entry opens the screen; saved is a rotation's state or null. */
	private ActivityController<Audio66207> open(Bundle saved) {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		dashboard.getListView().performItemClick(null, 9, 9);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		ActivityController<Audio66207> controller = Robolectric.buildActivity(Audio66207.class, intent);
		controller = saved == null ? controller.setup() : controller.setup(saved);
		idle();
		return controller;
	}

	/** Runs the main thread; intents for AudioService go to the running service, others are kept. */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (i.getComponent().getClassName().equals(AudioService.class.getName())) {
				service.onStartCommand(i, 0, 1);
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				started.add(i);
			}
		}
	}

	private static String text(Window window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	private static int icon(Audio66207 a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private Menu options(Audio66207 a) throws Exception {
		Menu menu = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder").getConstructor(android.content.Context.class).newInstance(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	private boolean menu(Audio66207 a, int id) throws Exception {
		Menu menu = options(a);
		boolean handled = a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		idle();
		return handled;
	}

	private boolean context(Audio66207 a, int group, int row) {
		boolean handled = a.onContextItemSelected(new RoboMenu(a).add(group, row, 0, "item"));
		idle();
		return handled;
	}

	@Test
	public void tapPlaysAndTheControlsFollow() throws Exception {
		Audio66207 a = open(null).get();
		a.getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("Drums instrumental 2", text(a.getWindow(), R.id.track_title));
		assertEquals("1:35", text(a.getWindow(), R.id.time_total));
		assertEquals(View.VISIBLE, a.findViewById(R.id.pause).getVisibility());
		SeekBar seek = (SeekBar) a.findViewById(R.id.seekbar);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 72000, true);
		idle();
		assertEquals(72000, service.getPosition());
		assertEquals("1:12", text(a.getWindow(), R.id.time_current));
		a.findViewById(R.id.pause).performClick();
		idle();
		assertEquals(PlayerState.Paused, service.getState());
		assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
		a.findViewById(R.id.play).performClick();
		idle();
		assertEquals(PlayerState.Playing, service.getState());
		a.findViewById(R.id.prev).performClick();
		idle();
		assertEquals("Drums instrumental 1", text(a.getWindow(), R.id.track_title));
		a.findViewById(R.id.next).performClick();
		idle();
		assertEquals("Drums instrumental 2", text(a.getWindow(), R.id.track_title));
		assertTrue(menu(a, R.id.stop));
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("0:00", text(a.getWindow(), R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreRemembered() throws Exception {
		ActivityController<Audio66207> controller = open(null);
		Audio66207 a = controller.get();
		menu(a, R.id.shuffle_mode_on);
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylist().getPlaylistMode());
		a.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(R.drawable.ic_indicator_repeat_one, icon(a, R.id.indicator_repeat));
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		assertTrue(menu(a, R.id.repeat_mode_all));
		assertEquals(RepeatMode.ALL_TRACKS, a.playlist.getRepeatMode());
		controller.pause().stop().destroy();
		a = open(null).get();
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_all, icon(a, R.id.indicator_repeat));
		a.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(PlaylistMode.SEQUENTIAL, a.playlist.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, icon(a, R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		AssetFileDescriptor fd = app.getAssets().openFd("Audio66207/track2.mp3");
		DataSource track = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		fd.close();
		ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_ARTIST, "The Drummer");
		ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_YEAR, "1999");
		ActivityController<Audio66207> controller = open(null);
		Audio66207 a = controller.get();
		assertTrue(context(a, 6, 1));
		for (int i = 0; i < 200 && a.infoTask != null; i++) {
			Thread.sleep(10);
			idle();
		}
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Drums instrumental 2", text(info.getWindow(), R.id.title_text));
		assertEquals("The Drummer", text(info.getWindow(), R.id.artist_text));
		assertEquals("1999", text(info.getWindow(), R.id.year_text));
		assertEquals("Drums and strings", text(info.getWindow(), R.id.description_text));
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved).pause().stop().destroy();
		open(saved);
		info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("The Drummer", text(info.getWindow(), R.id.artist_text));
	}

	@Test
	public void soundsAreSetFromTheContextMenuButNotFromALiveStream() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Audio66207 a = open(null).get();
		int[] types = {0, RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
		for (int group = 1; group <= 3; group++) {
			assertTrue(context(a, group, 0));
			Intent set = started.get(started.size() - 1);
			assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
			assertEquals(types[group], set.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", 0));
			Robolectric.buildIntentService(SetRingtoneService.class, set).create().handleIntent();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			assertEquals(P + "SetRingtoneService.RINGTONE_SET", sent.get(sent.size() - 1).getAction());
			assertEquals("7", RingtoneManager.getActualDefaultRingtoneUri(a, types[group]).getLastPathSegment());
		}
		a.playlist = new Playlist("Audio66207/live", null, PlaylistSource.AUTOMATIC,
				Collections.singletonList(new AudioItem("http://127.0.0.1:1/live", "Live drums", "", PlayerType.STREAM)));
		context(a, 3, 0);
		assertEquals("A live stream cannot be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listShareAboutAndCurrentTrack() throws Exception {
		Audio66207 a = open(null).get();
		assertEquals(2, a.getListAdapter().getCount());
		assertEquals("Drums instrumental 2", ((AudioItem) a.getListAdapter().getItem(1)).getTitle());
		assertEquals(R.drawable.audio66207_background_image, icon(a, R.id.background_image));
		// The shipped playlist is not expandable, so there is no refresh action.
		assertNull(options(a).findItem(R.id.refresh));
		context(a, 4, 1);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Drums instrumental 2", share.getStringExtra(Intent.EXTRA_TEXT));
		a.getListView().performItemClick(null, 0, 0);
		idle();
		assertTrue(menu(a, R.id.share));
		assertEquals("Listening to Drums instrumental 1", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(menu(a, R.id.goto_current_track));
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
		assertTrue(menu(a, R.id.about));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
