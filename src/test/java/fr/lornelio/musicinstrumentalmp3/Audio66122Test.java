package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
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
public class Audio66122Test {
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private final List<Intent> otherServices = new ArrayList<>();
	private HttpServer server;
	private String m3u = "#EXTM3U\n#EXTINF:12,Night piano\nnight.mp3\n#EXTINF:-1,Piano radio\nradio\n";

	@Before
	public void services() throws Exception {
		// The playlist entry of the screen's data is served here.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(m3u.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("fr.lornelio.musicinstrumentalmp3.audio.action.START", null, app, AudioService.class),
				new ComponentName(app, AudioService.class), service.onBind(new Intent()));
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.START", null, app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		server.stop(0);
	}

	/** Opens the screen as the dashboard does. */
	private ActivityController<Audio66122> open(Bundle saved) {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		dashboard.getListView().performItemClick(null, 0, 0);
		idle();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		ActivityController<Audio66122> controller = Robolectric.buildActivity(Audio66122.class, intent);
		controller = saved == null ? controller.setup() : controller.setup(saved);
		idle();
		return controller;
	}

	/** Hands the intents the screen started to AudioService and the PlaylistManager, then runs the main thread. */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (i.getComponent().getClassName().equals(AudioService.class.getName())) {
				service.onStartCommand(i, 0, 1);
			} else if (i.getComponent().getClassName().equals(Audio66122_PlaylistManager.class.getName())) {
				Robolectric.buildIntentService(Audio66122_PlaylistManager.class, i).create().handleIntent();
			} else {
				otherServices.add(i);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String title(Audio66122 a, int row) {
		return ((AudioItem) a.getListView().getAdapter().getItem(row)).getTitle();
	}

	private static int icon(Audio66122 a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private boolean menu(Audio66122 a, int id) throws Exception {
		android.view.Menu menu = (android.view.Menu) Class.forName("com.android.internal.view.menu.MenuBuilder").getConstructor(Context.class).newInstance(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		boolean handled = a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		idle();
		return handled;
	}

	private boolean context(Audio66122 a, int group, int row) {
		boolean handled = a.onContextItemSelected(new RoboMenu(a).add(group, row, 0, "item"));
		idle();
		return handled;
	}

	@Test
	public void listShowsTheExpandedTracksOverTheBackgroundAndRefreshes() throws Exception {
		Audio66122 a = open(null).get();
		assertEquals(4, a.getListView().getAdapter().getCount());
		assertEquals("Piano instrumental 2", title(a, 1));
		assertEquals("Piano radio", title(a, 3));
		assertEquals(R.drawable.audio66122_background_image, icon(a, R.id.background_image));
		m3u += "#EXTINF:30,Dawn piano\ndawn.mp3\n";
		assertTrue(menu(a, R.id.refresh));
		assertEquals(5, a.getListView().getAdapter().getCount());
		assertEquals("Dawn piano", title(a, 4));
		assertTrue(menu(a, R.id.goto_current_track));
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
		assertTrue(menu(a, R.id.about));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tapPlaysAndTheControlsFollow() throws Exception {
		Audio66122 a = open(null).get();
		a.getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("Piano instrumental 2", text(a.findViewById(R.id.track_title)));
		assertEquals("2:05", text(a.findViewById(R.id.time_total)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.pause).getVisibility());
		SeekBar seek = (SeekBar) a.findViewById(R.id.seekbar);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 61000, true);
		idle();
		assertEquals(61000, service.getPosition());
		assertEquals("1:01", text(a.findViewById(R.id.time_current)));
		// Paused, the current time blinks; playing again shows it steadily.
		a.findViewById(R.id.pause).performClick();
		idle();
		assertEquals(PlayerState.Paused, service.getState());
		assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.time_current).getVisibility());
		a.findViewById(R.id.play).performClick();
		idle();
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(View.VISIBLE, a.findViewById(R.id.time_current).getVisibility());
		assertTrue(menu(a, R.id.share));
		assertEquals("Listening to Piano instrumental 2", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		a.findViewById(R.id.prev).performClick();
		idle();
		assertEquals("Piano instrumental 1", text(a.findViewById(R.id.track_title)));
		a.findViewById(R.id.next).performClick();
		idle();
		assertEquals("Piano instrumental 2", service.getNowPlayingText());
		assertTrue(menu(a, R.id.stop));
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("0:00", text(a.findViewById(R.id.time_current)));
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreRemembered() throws Exception {
		ActivityController<Audio66122> controller = open(null);
		Audio66122 a = controller.get();
		menu(a, R.id.shuffle_mode_on);
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
		assertEquals(PlaylistMode.SHUFFLE, a.playlist.getPlaylistMode());
		a.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(R.drawable.ic_indicator_repeat_one, icon(a, R.id.indicator_repeat));
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		assertTrue(menu(a, R.id.repeat_mode_all));
		assertEquals(RepeatMode.ALL_TRACKS, a.playlist.getRepeatMode());
		controller.pause().stop().destroy();
		a = open(null).get();
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_all, icon(a, R.id.indicator_repeat));
		assertEquals(RepeatMode.ALL_TRACKS, a.playlist.getRepeatMode());
		a.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(PlaylistMode.SEQUENTIAL, a.playlist.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, icon(a, R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		AssetFileDescriptor fd = app.getAssets().openFd("Audio66122/track1.mp3");
		DataSource track = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		fd.close();
		ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_ARTIST, "The Pianist");
		ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_ALBUM, "Keys");
		ActivityController<Audio66122> controller = open(null);
		Audio66122 a = controller.get();
		assertTrue(context(a, 6, 0));
		for (int i = 0; i < 200 && a.currentTask != null; i++) {
			Thread.sleep(10);
			idle();
		}
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("The Pianist", text(info.findViewById(R.id.artist_text)));
		assertEquals("Keys", text(info.findViewById(R.id.album_text)));
		assertEquals("Solo piano", text(info.findViewById(R.id.description_text)));
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved).pause().stop().destroy();
		open(saved);
		info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("The Pianist", text(info.findViewById(R.id.artist_text)));
	}

	@Test
	public void contextMenuSetsSoundsButNotFromALiveStreamAndShares() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Audio66122 a = open(null).get();
		assertTrue(context(a, 1, 1));
		Intent set = otherServices.get(otherServices.size() - 1);
		assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
		assertEquals(RingtoneManager.TYPE_RINGTONE, set.getIntExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_TYPE", 0));
		Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
		Robolectric.buildIntentService(SetRingtoneService.class, set).create().handleIntent();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET", sent.get(sent.size() - 1).getAction());
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));
		context(a, 2, 3);
		assertEquals("A live stream cannot be set as the notification sound.", ShadowToast.getTextOfLatestToast());
		shadowOf(a.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		context(a, 1, 0);
		assertEquals("This device has no phone, so it has no ringtone to set.", ShadowToast.getTextOfLatestToast());
		context(a, 4, 0);
		assertEquals("Listening to Piano instrumental 1", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}
}
