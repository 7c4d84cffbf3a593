/*
 * Runs the Audio66122 screen through the shared screen checks. Its list is two bundled tracks
 * followed by the entries of an M3U playlist fetched over HTTP. A local server answers every
 * request with the m3u field, and the JVM's HTTP proxy properties point at that server, so any
 * plain-HTTP address the screen asks for gets that text. The screen's PlaylistManager intents run
 * inside the test through handled, so loads and refreshes finish before the assertions.
 */
package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Audio66122Test extends ScreenTestBase<Audio66122> {
	private HttpServer server;
	/**
	 * The server reads this field on each request, so text appended to it before a refresh changes
	 * what the screen loads. The -1 length of the second entry makes Piano radio a live stream.
	 */
	private String m3u = "#EXTM3U\n#EXTINF:12,Night piano\nnight.mp3\n#EXTINF:-1,Piano radio\nradio\n";

	public Audio66122Test() {
		super(Audio66122.class, 0, 125000, a -> a.playlist, a -> a.currentTask != null);
	}

	@Before
	public void serveThePlaylistEntry() throws Exception {
		// The playlist entry of the screen's data is served here.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The "/" context matches every path, so any request the proxy passes on gets the
		// playlist.
		server.createContext("/", exchange -> {
			// A length of 0 makes the server send the body chunked, so its size need not be known
			// beforehand.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(m3u.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		// The server was bound to port 0, so the system chose a free port, which is read back
		// here. Routing plain HTTP through it as a proxy brings the screen's request here whatever
		// host the entry names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		// With no proxy host set, the JVM connects directly again.
		System.clearProperty("http.proxyHost");
		server.stop(0);
	}

	/** The screen's PlaylistManager runs as the system would run it. */
	@Override
	boolean handled(Intent intent) {
		// Intents for any other component return false and are left to the base class. A
		// PlaylistManager intent is built into that service and handled right away.
		if (!intent.getComponent().getClassName().equals(Audio66122_PlaylistManager.class.getName())) {
			return false;
		}
		Robolectric.buildIntentService(Audio66122_PlaylistManager.class, intent).create().handleIntent();
		return true;
	}

	private static String title(Audio66122 a, int row) {
		return ((AudioItem) a.getListView().getAdapter().getItem(row)).getTitle();
	}

	@Test
	public void listShowsTheExpandedTracksOverTheBackgroundAndRefreshes() {
		Audio66122 a = open(null).get();
		// There are four rows: the two bundled tracks, then Night piano and Piano radio from the
		// served m3u.
		assertEquals(4, a.getListView().getAdapter().getCount());
		assertEquals("Piano instrumental 2", title(a, 1));
		assertEquals("Piano radio", title(a, 3));
		assertEquals(R.drawable.audio66122_background_image, icon(a, R.id.background_image));
		// The appended Dawn piano entry is served only to the next request, which the refresh item
		// makes, so it becomes the fifth row.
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
	public void tapPlaysAndTheControlsFollow() {
		Audio66122 a = open(null).get();
		a.getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("Piano instrumental 2", text(a, R.id.track_title));
		// 125000 ms is 125 s, which is 2 minutes and 5 seconds, so the total reads 2:05.
		assertEquals("2:05", text(a, R.id.time_total));
		assertEquals(View.VISIBLE, a.findViewById(R.id.pause).getVisibility());
		SeekBar seek = (SeekBar) a.findViewById(R.id.seekbar);
		// The user-driven seek to 61000 ms reaches the service, and 61 s shows as 1:01.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 61000, true);
		idle();
		assertEquals(61000, service.getPosition());
		assertEquals("1:01", text(a, R.id.time_current));
		// Paused, the current time blinks; playing again shows it steadily.
		click(a, R.id.pause);
		assertEquals(PlayerState.Paused, service.getState());
		assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.time_current).getVisibility());
		click(a, R.id.play);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(View.VISIBLE, a.findViewById(R.id.time_current).getVisibility());
		assertTrue(menu(a, R.id.share));
		assertEquals("Listening to Piano instrumental 2", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// Previous from row 1 goes to row 0, and next comes back to row 1, which is checked on the
		// service's now-playing text.
		click(a, R.id.prev);
		assertEquals("Piano instrumental 1", text(a, R.id.track_title));
		click(a, R.id.next);
		assertEquals("Piano instrumental 2", service.getNowPlayingText());
		assertTrue(menu(a, R.id.stop));
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("0:00", text(a, R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreRemembered() {
		checkShuffleAndRepeat();
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		checkTrackInfo(0, "Piano instrumental 1", "The Pianist", METADATA_KEY_ALBUM, "Keys", R.id.album_text, "Solo piano");
	}

	@Test
	public void contextMenuSetsSoundsButNotFromALiveStreamAndShares() {
		Audio66122 a = open(null).get();
		checkSetsSound(a, 1, 1, RingtoneManager.TYPE_RINGTONE);
		// Item 2 on row 3 targets Piano radio, the live entry, so setting the notification sound
		// is refused.
		context(a, 2, 3);
		assertEquals("A live stream cannot be set as the notification sound.", ShadowToast.getTextOfLatestToast());
		// With no phone type, the ringtone request from item 1 is refused with its own message.
		shadowOf(a.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		context(a, 1, 0);
		assertEquals("This device has no phone, so it has no ringtone to set.", ShadowToast.getTextOfLatestToast());
		context(a, 4, 0);
		assertEquals("Listening to Piano instrumental 1", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theListReloadedAfterTheScreenWasGoneKeepsTheTrackPlayingMeanwhile() {
		ActivityController<Audio66122> controller = open(null);
		controller.get().getListView().performItemClick(null, 1, 1);
		idle();
		// While no screen exists, the service alone handles the next-track action and moves from
		// row 1 to row 2, Night piano. The reopened screen's reloaded list must point at that same
		// row, and so must the service's playlist.
		controller.pause().stop().destroy();
		idle();
		service.onStartCommand(new Intent(service.getNextAction()), 0, 1);
		Audio66122 a = open(null).get();
		assertEquals("Night piano", service.getNowPlayingText());
		assertEquals(2, a.playlist.getCurrentIndex());
		assertEquals(2, service.getPlaylist().getCurrentIndex());
	}

	@Test
	public void trackInfoWithNoItemLeftShowsTheErrorMessage() {
		Audio66122 a = open(null).get();
		// Asking for dialog 3 with no item chosen ends in the error toast.
		a.showDialog(3);
		idle();
		assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());
	}
}
