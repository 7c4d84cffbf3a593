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
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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
public class Audio66148Test {
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private final List<Intent> otherServices = new ArrayList<>();

	@Before
	public void services() {
		// Bundled tracks are told apart by their offset in the package.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("fr.lornelio.musicinstrumentalmp3.audio.action.START", null, app, AudioService.class),
				new ComponentName(app, AudioService.class), service.onBind(new Intent()));
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.START", null, app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
	}

	/** Opens the screen as the dashboard does. */
	private ActivityController<Audio66148> open(Bundle saved) {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		dashboard.getListView().performItemClick(null, 6, 6);
		idle();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		ActivityController<Audio66148> controller = Robolectric.buildActivity(Audio66148.class, intent);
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
				otherServices.add(i);
			}
		}
	}

	private static String text(Audio66148 a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int icon(Audio66148 a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private boolean menu(Audio66148 a, int id) throws Exception {
		android.view.Menu menu = (android.view.Menu) Class.forName("com.android.internal.view.menu.MenuBuilder").getConstructor(android.content.Context.class).newInstance(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		boolean handled = a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		idle();
		return handled;
	}

	private boolean context(Audio66148 a, int group, int row) {
		boolean handled = a.onContextItemSelected(new RoboMenu(a).add(group, row, 0, "item"));
		idle();
		return handled;
	}

	@Test
	public void listShowsTheTracksOverTheBackground() {
		Audio66148 a = open(null).get();
		ListView list = a.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Organ instrumental 2", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
		assertEquals(R.drawable.audio66148_background_image, icon(a, R.id.background_image));
	}

	@Test
	public void tapPlaysAndTheControlsFollow() throws Exception {
		Audio66148 a = open(null).get();
		a.getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("Organ instrumental 2", text(a, R.id.track_title));
		assertEquals("2:05", text(a, R.id.time_total));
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
		assertEquals("Organ instrumental 1", text(a, R.id.track_title));
		a.findViewById(R.id.next).performClick();
		idle();
		assertEquals("Organ instrumental 2", service.getNowPlayingText());

		assertTrue(menu(a, R.id.stop));
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("0:00", text(a, R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreRemembered() throws Exception {
		ActivityController<Audio66148> controller = open(null);
		Audio66148 a = controller.get();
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
		a.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(PlaylistMode.SEQUENTIAL, a.playlist.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, icon(a, R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		AssetFileDescriptor fd = app.getAssets().openFd("Audio66148/track1.mp3");
		DataSource track = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		fd.close();
		ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_ARTIST, "The Organist");
		ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_ALBUM, "Pipes");
		ActivityController<Audio66148> controller = open(null);
		Audio66148 a = controller.get();
		assertTrue(context(a, 6, 0));
		for (int i = 0; i < 200 && a.loadTask != null; i++) {
			Thread.sleep(10);
			idle();
		}
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("The Organist", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
		assertEquals("Pipes", ((TextView) info.findViewById(R.id.album_text)).getText().toString());
		assertEquals("Solo organ", ((TextView) info.findViewById(R.id.description_text)).getText().toString());

		Bundle saved = new Bundle();
		controller.saveInstanceState(saved).pause().stop().destroy();
		open(saved);
		info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("The Organist", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
	}

	@Test
	public void soundsAreSetFromTheContextMenuButNotFromALiveStream() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Audio66148 a = open(null).get();
		assertTrue(context(a, 3, 1));
		Intent set = otherServices.get(otherServices.size() - 1);
		assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
		assertEquals(RingtoneManager.TYPE_ALARM, set.getIntExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_TYPE", 0));
		Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
		Robolectric.buildIntentService(SetRingtoneService.class, set).create().handleIntent();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET", sent.get(sent.size() - 1).getAction());
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_ALARM));

		a.playlist = new PlaylistExpander(a).setName("Audio66148/live").addTracks(new String[] {"http://127.0.0.1:1/live"},
				new String[] {"Live"}, new String[] {""}, new String[] {"stream"}).build();
		context(a, 2, 0);
		assertEquals("A live stream cannot be set as the notification sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareAboutAndCurrentTrack() throws Exception {
		Audio66148 a = open(null).get();
		context(a, 4, 0);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Organ instrumental 1", share.getStringExtra(Intent.EXTRA_TEXT));

		a.getListView().performItemClick(null, 1, 1);
		idle();
		assertTrue(menu(a, R.id.share));
		assertEquals("Listening to Organ instrumental 2", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(menu(a, R.id.goto_current_track));
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
		assertTrue(menu(a, R.id.about));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
