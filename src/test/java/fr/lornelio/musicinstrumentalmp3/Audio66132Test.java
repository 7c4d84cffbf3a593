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
public class Audio66132Test {
	private static final String P = "fr.lornelio.musicinstrumentalmp3.";
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> otherServices = new ArrayList<>();
	private AudioService service;

	@Before
	public void services() {
		// Each bundled track is known by its offset in the package; every one lasts 3:20.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "audio.action.START", null, app, AudioService.class),
				new ComponentName(app, AudioService.class), service.onBind(new Intent()));
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
	}

	/** Opens the screen from its dashboard entry. */
	private ActivityController<Audio66132> open(Bundle saved) {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		dashboard.getListView().performItemClick(null, 2, 2);
		idle();
		ActivityController<Audio66132> c = Robolectric.buildActivity(Audio66132.class, shadowOf(dashboard).getNextStartedActivity());
		c = saved == null ? c.setup() : c.setup(saved);
		idle();
		return c;
	}

	/** Runs the main thread, handing what the screen sends AudioService to the running service. */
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

	private static String text(Audio66132 a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static int icon(Audio66132 a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private Menu options(Audio66132 a) throws Exception {
		Menu menu = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder").getConstructor(android.content.Context.class).newInstance(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	private boolean menu(Audio66132 a, int id) throws Exception {
		boolean handled = a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, options(a).findItem(id));
		idle();
		return handled;
	}

	private boolean context(Audio66132 a, int group, int row) {
		boolean handled = a.onContextItemSelected(new RoboMenu(a).add(group, row, 0, "item"));
		idle();
		return handled;
	}

	@Test
	public void listShowsTheTracksOverTheBackground() {
		Audio66132 a = open(null).get();
		assertEquals(2, a.getListView().getAdapter().getCount());
		assertEquals("Violin instrumental 2", ((AudioItem) a.getListView().getAdapter().getItem(1)).getTitle());
		assertEquals(R.drawable.audio66132_background_image, icon(a, R.id.background_image));
	}

	@Test
	public void tapPlaysAndTheControlsFollow() throws Exception {
		Audio66132 a = open(null).get();
		a.getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("Violin instrumental 2", text(a, R.id.track_title));
		assertEquals("3:20", text(a, R.id.time_total));
		assertEquals(View.VISIBLE, a.findViewById(R.id.pause).getVisibility());

		SeekBar seek = (SeekBar) a.findViewById(R.id.seekbar);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 75000, true);
		idle();
		assertEquals(75000, service.getPosition());
		assertEquals("1:15", text(a, R.id.time_current));

		a.findViewById(R.id.pause).performClick();
		idle();
		assertEquals(PlayerState.Paused, service.getState());
		assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
		a.findViewById(R.id.play).performClick();
		idle();
		assertEquals(PlayerState.Playing, service.getState());

		a.findViewById(R.id.prev).performClick();
		idle();
		assertEquals("Violin instrumental 1", text(a, R.id.track_title));
		a.findViewById(R.id.next).performClick();
		idle();
		assertEquals("Violin instrumental 2", service.getNowPlayingText());

		assertTrue(menu(a, R.id.stop));
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("0:00", text(a, R.id.time_current));
		assertEquals("", text(a, R.id.track_title));
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreRemembered() throws Exception {
		ActivityController<Audio66132> c = open(null);
		Audio66132 a = c.get();
		a.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
		assertEquals(PlaylistMode.SHUFFLE, a.playlist.getPlaylistMode());
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(R.drawable.ic_indicator_repeat_one, icon(a, R.id.indicator_repeat));
		assertTrue(menu(a, R.id.repeat_mode_all));
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
		c.pause().stop().destroy();

		a = open(null).get();
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_all, icon(a, R.id.indicator_repeat));
		Menu checked = options(a);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, checked);
		assertTrue(checked.findItem(R.id.repeat_mode_all).isChecked());
		menu(a, R.id.shuffle_mode_off);
		assertEquals(PlaylistMode.SEQUENTIAL, a.playlist.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, icon(a, R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		AssetFileDescriptor fd = app.getAssets().openFd("Audio66132/track2.mp3");
		DataSource track = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		fd.close();
		ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_ARTIST, "The Violinist");
		ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_YEAR, "1998");
		ActivityController<Audio66132> c = open(null);
		Audio66132 a = c.get();
		assertTrue(context(a, 6, 1));
		for (int i = 0; i < 200 && a.loadTask != null; i++) {
			Thread.sleep(10);
			idle();
		}
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("The Violinist", text(info, R.id.artist_text));
		assertEquals("1998", text(info, R.id.year_text));
		assertEquals("Violin and strings", text(info, R.id.description_text));

		Bundle saved = new Bundle();
		c.saveInstanceState(saved).pause().stop().destroy();
		open(saved);
		info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("The Violinist", text(info, R.id.artist_text));
	}

	@Test
	public void soundsAreSetFromTheContextMenuButNotFromALiveStream() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Audio66132 a = open(null).get();
		assertTrue(context(a, 1, 0));
		Intent set = otherServices.get(otherServices.size() - 1);
		assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
		assertEquals(RingtoneManager.TYPE_RINGTONE, set.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", 0));
		Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
		Robolectric.buildIntentService(SetRingtoneService.class, set).create().handleIntent();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(P + "SetRingtoneService.RINGTONE_SET", sent.get(sent.size() - 1).getAction());
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));

		a.playlist = new PlaylistExpander(a).setName("Audio66132/live").addTracks(new String[] {"http://127.0.0.1:1/live"},
				new String[] {"Live"}, new String[] {""}, new String[] {"stream"}).build();
		context(a, 3, 0);
		assertEquals("A live stream cannot be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareAboutCurrentTrackAndNoRefreshForAFixedList() throws Exception {
		Audio66132 a = open(null).get();
		context(a, 4, 1);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Violin instrumental 2", share.getStringExtra(Intent.EXTRA_TEXT));

		a.getListView().performItemClick(null, 0, 0);
		idle();
		assertTrue(menu(a, R.id.share));
		assertEquals("Listening to Violin instrumental 1", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(menu(a, R.id.goto_current_track));
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
		assertTrue(menu(a, R.id.about));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(options(a).findItem(R.id.refresh));
	}

	@Test
	public void aPlaylistTheManagerLoadsIsShown() {
		Audio66132 a = open(null).get();
		Audio66132_PlaylistManager.setPlaylist(new PlaylistExpander(a).setName("Audio66132/playlist_481261_511117_66132")
				.addTracks(new String[] {"track2.mp3"}, new String[] {"Saved violin"}, new String[] {""}, new String[] {"asset"}).build());
		for (String action : new String[] {"SAVE", "LOAD"}) {
			Intent intent = new Intent(P + "Audio66132.PlaylistManager.action." + action, null, app, Audio66132_PlaylistManager.class)
					.putExtra(P + "PlaylistManager.extra.FILENAME", "Audio66132_playlist.json");
			Robolectric.buildIntentService(Audio66132_PlaylistManager.class, intent).create().handleIntent();
		}
		idle();
		assertEquals(1, a.getListView().getAdapter().getCount());
		assertEquals("Saved violin", ((AudioItem) a.getListView().getAdapter().getItem(0)).getTitle());
	}
}
