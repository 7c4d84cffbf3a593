/*
 * Runs the Audio66143 screen through the shared checks. It also checks the details of a live
 * stream, read from a local server that plays the stream server's status page. Setting a sound
 * from a bundled track must send the screen's audio folder, and asking for one from a live entry
 * must start nothing.
 */
package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Audio66143Test extends ScreenTestBase<Audio66143> {
	public Audio66143Test() {
		// Every bundled track lasts 1:30.
		super(Audio66143.class, 3, 90000, a -> a.playlist, a -> a.trackInfoTask != null);
	}

	@Test
	public void listShowsTheTracksOverTheBackground() {
		Audio66143 a = open(null).get();
		checkList(a, "Flute instrumental 2", R.drawable.audio66143_background_image);
		// The cache service is bound by the time the screen is open.
		assertNotNull(a.cacheService);
	}

	@Test
	public void tapPlaysAndTheControlsFollow() {
		checkControls("Flute instrumental 1", "Flute instrumental 2", "1:30", 61000, "1:01");
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreRemembered() {
		checkShuffleAndRepeat();
	}

	@Test
	public void trackInfoShowsTheTagsAndSurvivesRotation() throws Exception {
		checkTrackInfo(0, "Flute instrumental 1", "The Flautist", METADATA_KEY_YEAR, "2012", R.id.year_text, "Solo flute");
	}

	@Test
	public void liveStreamInfoShowsItsServersDetails() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			// Once the tags are stripped, the line splits into 12 current listeners, status 1,
			// peak 30, max 100, 8 unique listeners, bitrate 128 and the song Night flute.
			byte[] body = "<html><body>12,1,30,100,8,128,Night flute</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Audio66143 a = open(null).get();
			// The info task resolves /7.html against this URL, which replaces the ;stream.mp3
			// path, so the request reaches the context above.
			a.playlist = live(a, "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3");
			// Item 6 on row 0 asks for the live entry's info.
			context(a, 6, 0);
			awaitTrackInfo(a);
			Dialog info = ShadowDialog.getLatestDialog();
			String nl = System.getProperty("line.separator");
			assertEquals("Live" + nl + nl + "Night flute", text(info, R.id.title_text));
			// Status 1 is not 0, so the stream shows as Online. The listener figures are the first
			// field, 12, and the fifth, 8.
			assertTrue(text(info, R.id.shoutcast_text).startsWith("Online" + nl + "Listeners: 12 (8 unique)"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void soundsAreSetFromTheContextMenuButNotFromALiveStream() {
		Audio66143 a = open(null).get();
		Intent set = checkSetsSound(a, 1, 1, RingtoneManager.TYPE_RINGTONE);
		assertEquals("Audio66143", set.getStringExtra(P + "SetRingtoneService.AUDIO_FOLDER"));
		a.playlist = live(a, "http://127.0.0.1:1/live");
		context(a, 3, 0);
		assertEquals("A live stream cannot be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
		// The last started intent is still the bundled track's request, so the live entry started
		// nothing.
		assertEquals(set, started.get(started.size() - 1));
	}

	@Test
	public void shareAboutCurrentTrackAndNoRefresh() {
		checkShare(open(null).get(), 0, "Listening to Flute instrumental 1", "Listening to Flute instrumental 2");
	}
}
