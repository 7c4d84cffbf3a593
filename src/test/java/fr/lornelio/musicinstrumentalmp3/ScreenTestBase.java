package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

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

/** What the screen tests share: the running services, opening a screen from the dashboard, and the checks of the jobs every screen does alike. */
@RunWith(RobolectricTestRunner.class)
abstract class ScreenTestBase<A extends ListActivity> {
	static final String P = "fr.lornelio.musicinstrumentalmp3.";
	final Application app = RuntimeEnvironment.getApplication();
	/** Services other than AudioService that the screen started. */
	final List<Intent> started = new ArrayList<>();
	AudioService service;
	private final Class<A> screen;
	private final int entry;
	private final int duration;
	private final Function<A, Playlist> playlist;
	private final Predicate<A> busy;

	/**
	 * The screen opened by the dashboard's entry at that index, whose tracks last duration ms;
	 * playlist reads the screen's playlist, busy tells the track info is still being read.
	 */
	ScreenTestBase(Class<A> screen, int entry, int duration, Function<A, Playlist> playlist, Predicate<A> busy) {
		this.screen = screen;
		this.entry = entry;
		this.duration = duration;
		this.playlist = playlist;
		this.busy = busy;
	}

	@Before
	public void services() {
		// Bundled tracks are told apart by their offset in the package.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "audio.action.START", null, app, AudioService.class),
				new ComponentName(app, AudioService.class), service.onBind(new Intent()));
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
	}

	/** Opens the screen as the dashboard does; saved is a rotation's state or null. */
	ActivityController<A> open(Bundle saved) {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		dashboard.getListView().performItemClick(null, entry, entry);
		idle();
		ActivityController<A> controller = Robolectric.buildActivity(screen, shadowOf(dashboard).getNextStartedActivity());
		controller = saved == null ? controller.setup() : controller.setup(saved);
		idle();
		return controller;
	}

	/** Stopped before its services answer, every screen lets go of both bindings and binds again when started. */
	@Test
	public void stoppedBeforeItsServicesAnswerTheScreenUnbindsThemAndBindsAgainOnStart() {
		ActivityController<A> controller = open(null).pause().stop();
		controller.restart().stop();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		controller.restart();
		idle();
		assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
	}

	/** Runs the main thread, handing the intents the screen started to the running AudioService; keeps the others. */
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (i.getComponent().getClassName().equals(AudioService.class.getName())) {
				service.onStartCommand(i, 0, 1);
			} else if (!handled(i)) {
				started.add(i);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs a started service of the screen's own; false keeps its intent in started. */
	boolean handled(Intent intent) {
		return false;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	void click(A a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static Menu options(Activity a) {
		Menu menu = new MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	boolean menu(A a, int id) {
		boolean handled = a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, options(a).findItem(id));
		idle();
		return handled;
	}

	/** Chooses the context menu entry of that group on a row. */
	boolean context(A a, int group, int row) {
		boolean handled = a.onContextItemSelected(new RoboMenu(a).add(group, row, 0, "item"));
		idle();
		return handled;
	}

	/** Waits for the track info the screen reads off the main thread. */
	void awaitTrackInfo(A a) throws InterruptedException {
		for (int i = 0; i < 2000 && busy.test(a); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	/** A playlist of the screen with one live stream. */
	Playlist live(A a, String url) {
		return new PlaylistExpander(a).setName(screen.getSimpleName() + "/live").addTracks(new String[] {url},
				new String[] {"Live"}, new String[] {""}, new String[] {"stream"}).build();
	}

	/** The list shows the screen's two tracks over its background. */
	void checkList(A a, String second, int background) {
		assertEquals(2, a.getListView().getAdapter().getCount());
		assertEquals(second, ((AudioItem) a.getListView().getAdapter().getItem(1)).getTitle());
		assertEquals(background, icon(a, R.id.background_image));
	}

	/** Tapping the second track plays it; the seek bar, pause, play, previous, next and stop drive the player and the views follow. */
	A checkControls(String first, String second, String total, int seekTo, String seekText) {
		A a = open(null).get();
		a.getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(second, text(a, R.id.track_title));
		assertEquals(total, text(a, R.id.time_total));
		assertEquals(View.VISIBLE, a.findViewById(R.id.pause).getVisibility());
		SeekBar seek = (SeekBar) a.findViewById(R.id.seekbar);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, seekTo, true);
		idle();
		assertEquals(seekTo, service.getPosition());
		assertEquals(seekText, text(a, R.id.time_current));
		click(a, R.id.pause);
		assertEquals(PlayerState.Paused, service.getState());
		assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
		assertEquals("paused, the time blinks", 2, timeVisibilities(a).size());
		click(a, R.id.play);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("playing, it shows steadily", Collections.singleton(View.VISIBLE), timeVisibilities(a));
		click(a, R.id.prev);
		assertEquals(first, text(a, R.id.track_title));
		click(a, R.id.next);
		assertEquals(second, service.getNowPlayingText());
		assertEquals(second, text(a, R.id.track_title));
		assertTrue(menu(a, R.id.stop));
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("0:00", text(a, R.id.time_current));
		return a;
	}

	/** The visibilities the current time takes over a second and a half. */
	private Set<Integer> timeVisibilities(A a) {
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < 3; i++) {
			seen.add(a.findViewById(R.id.time_current).getVisibility());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		return seen;
	}

	/** Shuffle and repeat follow the menu and the indicator boxes, and the screen opened again remembers them. */
	void checkShuffleAndRepeat() {
		ActivityController<A> controller = open(null);
		A a = controller.get();
		menu(a, R.id.shuffle_mode_on);
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
		assertEquals(PlaylistMode.SHUFFLE, playlist.apply(a).getPlaylistMode());
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylist().getPlaylistMode());
		a.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(R.drawable.ic_indicator_repeat_one, icon(a, R.id.indicator_repeat));
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		assertTrue(menu(a, R.id.repeat_mode_all));
		assertEquals(RepeatMode.ALL_TRACKS, playlist.apply(a).getRepeatMode());
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
		controller.pause().stop().destroy();
		a = open(null).get();
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_all, icon(a, R.id.indicator_repeat));
		assertEquals(RepeatMode.ALL_TRACKS, playlist.apply(a).getRepeatMode());
		a.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(PlaylistMode.SEQUENTIAL, playlist.apply(a).getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, icon(a, R.id.indicator_shuffle));
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The row's bundled track, tagged with its artist and one more tag (key, shown in tagView), shows them
	 * with its title and description in the info dialog of the context menu, which a rotation keeps.
	 */
	void checkTrackInfo(int row, String title, String artist, int key, String tag, int tagView, String description) throws Exception {
		AssetFileDescriptor fd = app.getAssets().openFd(screen.getSimpleName() + "/track" + (row + 1) + ".mp3");
		DataSource track = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		fd.close();
		ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(track, key, tag);
		ActivityController<A> controller = open(null);
		A a = controller.get();
		assertTrue(context(a, 6, row));
		awaitTrackInfo(a);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(title, text(info, R.id.title_text));
		assertEquals(artist, text(info, R.id.artist_text));
		assertEquals(tag, text(info, tagView));
		assertEquals(description, text(info, R.id.description_text));
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved).pause().stop().destroy();
		open(saved);
		info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals(artist, text(info, R.id.artist_text));
	}

	/** The context menu entry of that group makes the row's track that type's sound through SetRingtoneService; returns its request. */
	Intent checkSetsSound(A a, int group, int row, int type) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(context(a, group, row));
		Intent set = started.get(started.size() - 1);
		assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
		assertEquals(type, set.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", 0));
		assertEquals(P + "SetRingtoneService.RINGTONE_SET", SetRingtoneServiceTest.handle(set));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(a, type));
		return set;
	}

	/**
	 * Sharing the row from the context menu and, with the other row playing, from the menu sends those texts;
	 * going to the current track says none plays; about shows its dialog; a fixed list has nothing to refresh.
	 */
	void checkShare(A a, int row, String rowText, String playingText) {
		context(a, 4, row);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(rowText, share.getStringExtra(Intent.EXTRA_TEXT));
		a.getListView().performItemClick(null, 1 - row, 1 - row);
		idle();
		assertTrue(menu(a, R.id.share));
		assertEquals(playingText, shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(menu(a, R.id.goto_current_track));
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
		assertTrue(menu(a, R.id.about));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(options(a).findItem(R.id.refresh));
	}
}
