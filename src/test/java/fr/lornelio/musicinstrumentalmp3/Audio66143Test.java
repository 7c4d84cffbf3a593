package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
public class Audio66143Test {
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private AudioCacheService cache;
	private final List<Intent> started = new ArrayList<Intent>();

	@Before
	public void services() {
		// Bundled tracks are told apart by their offset in the package; each lasts 1:30.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("fr.lornelio.musicinstrumentalmp3.audio.action.START", null, app, AudioService.class),
				new ComponentName(app, AudioService.class), service.onBind(new Intent()));
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.START", null, app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
	}

	/** Opens the screen as the dashboard does (its fourth entry). */
	private ActivityController<Audio66143> open(Bundle saved) {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		dashboard.getListView().performItemClick(null, 3, 3);
		idle();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		ActivityController<Audio66143> controller = Robolectric.buildActivity(Audio66143.class, intent);
		controller = saved == null ? controller.setup() : controller.setup(saved);
		idle();
		return controller;
	}

	/** Hands the intents the screen started to the running AudioService, then runs the main thread. */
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

	/** The last service intent the screen started, other than AudioService's. */
	private Intent lastStarted(Class<?> service) {
		for (int i = started.size() - 1; i >= 0; i--) {
			if (started.get(i).getComponent().getClassName().equals(service.getName())) {
				return started.get(i);
			}
		}
		return null;
	}

	private static String text(Object from, int id) {
		View view = from instanceof Dialog ? ((Dialog) from).findViewById(id) : ((Audio66143) from).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static int icon(Audio66143 a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Menu optionsMenu(Audio66143 a) throws Exception {
		Menu menu = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder").getConstructor(android.content.Context.class).newInstance(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	private boolean menu(Audio66143 a, int id) throws Exception {
		boolean handled = a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(a).findItem(id));
		idle();
		return handled;
	}

	private boolean context(Audio66143 a, int group, int row) {
		boolean handled = a.onContextItemSelected(new RoboMenu(a).add(group, row, 0, "item"));
		idle();
		return handled;
	}

	/** Waits for the track info task the context menu started. */
	private void awaitTrackInfo(Audio66143 a) throws InterruptedException {
		for (int i = 0; i < 500 && a.trackInfoTask != null; i++) {
			Thread.sleep(10);
			idle();
		}
	}

	@Test
	public void listShowsTheTracksOverTheBackground() {
		Audio66143 a = open(null).get();
		assertEquals(2, a.getListAdapter().getCount());
		assertEquals("Flute instrumental 2", ((AudioItem) a.getListAdapter().getItem(1)).getTitle());
		assertEquals(R.drawable.audio66143_background_image, icon(a, R.id.background_image));
		assertNotNull(a.cacheService);
	}

	@Test
	public void tapPlaysAndTheControlsFollow() throws Exception {
		Audio66143 a = open(null).get();
		a.getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("Flute instrumental 2", text(a, R.id.track_title));
		assertEquals("1:30", text(a, R.id.time_total));
		assertEquals(View.VISIBLE, a.findViewById(R.id.pause).getVisibility());

		SeekBar seek = (SeekBar) a.findViewById(R.id.seekbar);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 61000, true);
		idle();
		assertEquals(61000, service.getPosition());
		assertEquals("1:01", text(a, R.id.time_current));

		a.findViewById(R.id.pause).performClick();
		idle();
		assertEquals(PlayerState.Paused, service.getState());
		assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
		a.findViewById(R.id.play).performClick();
		idle();
		assertEquals(PlayerState.Playing, service.getState());

		a.findViewById(R.id.prev).performClick();
		idle();
		assertEquals("Flute instrumental 1", text(a, R.id.track_title));
		a.findViewById(R.id.next).performClick();
		idle();
		assertEquals("Flute instrumental 2", service.getNowPlayingText());

		assertTrue(menu(a, R.id.stop));
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("0:00", text(a, R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreRemembered() throws Exception {
		ActivityController<Audio66143> controller = open(null);
		Audio66143 a = controller.get();
		menu(a, R.id.shuffle_mode_on);
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
		assertEquals(PlaylistMode.SHUFFLE, a.playlist.getPlaylistMode());
		a.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(R.drawable.ic_indicator_repeat_one, icon(a, R.id.indicator_repeat));
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		assertTrue(menu(a, R.id.repeat_mode_all));
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
		controller.pause().stop().destroy();

		a = open(null).get();
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_all, icon(a, R.id.indicator_repeat));
		a.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(PlaylistMode.SEQUENTIAL, a.playlist.getPlaylistMode());
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		AssetFileDescriptor fd = app.getAssets().openFd("Audio66143/track1.mp3");
		DataSource track = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_ARTIST, "The Flautist");
		ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_YEAR, "2012");
		ActivityController<Audio66143> controller = open(null);
		Audio66143 a = controller.get();
		assertTrue(context(a, 6, 0));
		awaitTrackInfo(a);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("The Flautist", text(info, R.id.artist_text));
		assertEquals("2012", text(info, R.id.year_text));
		assertEquals("Solo flute", text(info, R.id.description_text));

		Bundle saved = new Bundle();
		controller.saveInstanceState(saved).pause().stop().destroy();
		open(saved);
		info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("The Flautist", text(info, R.id.artist_text));
	}

	@Test
	public void liveStreamInfoShowsItsServersDetails() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			byte[] body = "<html><body>12,1,30,100,8,128,Night flute</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Audio66143 a = open(null).get();
			a.playlist = live(a, "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3");
			context(a, 6, 0);
			awaitTrackInfo(a);
			Dialog info = ShadowDialog.getLatestDialog();
			String nl = System.getProperty("line.separator");
			assertEquals("Live" + nl + nl + "Night flute", text(info, R.id.title_text));
			assertTrue(text(info, R.id.shoutcast_text).startsWith("Online" + nl + "Listeners: 12 (8 unique)"));
		} finally {
			server.stop(0);
		}
	}

	private static Playlist live(Audio66143 a, String url) {
		return new PlaylistExpander(a).setName("Audio66143/live").addTracks(new String[] {url},
				new String[] {"Live"}, new String[] {""}, new String[] {"stream"}).build();
	}

	@Test
	public void soundsAreSetFromTheContextMenuButNotFromALiveStream() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Audio66143 a = open(null).get();
		assertTrue(context(a, 1, 1));
		Intent set = lastStarted(SetRingtoneService.class);
		assertEquals(RingtoneManager.TYPE_RINGTONE, set.getIntExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_TYPE", 0));
		assertEquals("Audio66143", set.getStringExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_FOLDER"));
		Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
		Robolectric.buildIntentService(SetRingtoneService.class, set).create().handleIntent();
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));

		a.playlist = live(a, "http://127.0.0.1:1/live");
		context(a, 3, 0);
		assertEquals("A live stream cannot be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
		assertEquals(set, lastStarted(SetRingtoneService.class));
	}

	@Test
	public void shareAboutCurrentTrackAndNoRefresh() throws Exception {
		Audio66143 a = open(null).get();
		context(a, 4, 0);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Flute instrumental 1", share.getStringExtra(Intent.EXTRA_TEXT));

		a.getListView().performItemClick(null, 1, 1);
		idle();
		assertTrue(menu(a, R.id.share));
		assertEquals("Listening to Flute instrumental 2", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(menu(a, R.id.goto_current_track));
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
		assertTrue(menu(a, R.id.about));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Its playlist is not expandable, so there is nothing to refresh.
		assertNull(optionsMenu(a).findItem(R.id.refresh));
	}
}
