/*
 * Parameterized tests that run each screen's PlaylistManager IntentService on the intents its
 * screen sends. The manager class is found by name from the screen id, and its static
 * current-playlist getter and setter are found by signature through reflection. handle() invokes
 * onHandleIntent directly and returns the first broadcast it sent, whose last action segment is
 * the reply. The tests cover saving and loading a fresh, stale or missing file, expanding an M3U
 * entry fetched from a local HTTP server, and a CANCEL that turns the next load or expansion into
 * an error.
 */
package fr.lornelio.musicinstrumentalmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

/** Each screen's PlaylistManager, started with the intents its screen sends. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String P = "fr.lornelio.musicinstrumentalmp3.";
	private static final String EXTRA = P + "PlaylistManager.extra.";

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> managers() {
		// Each id gives one run of every test, named by the id.
		return Arrays.asList(new Object[][] {{"66122"}, {"66126"}, {"66132"}, {"66143"}, {"66145"}, {"66146"},
				{"66148"}, {"66165"}, {"66175"}, {"66207"}});
	}

	private final String screen;
	private final Application app = RuntimeEnvironment.getApplication();
	private Class<? extends IntentService> managerClass;
	private IntentService manager;
	private final String file;

	public PlaylistManagerTest(String screen) {
		this.screen = screen;
		this.file = "Audio" + screen + "_playlist.json";
	}

	@SuppressWarnings("unchecked")
	@Before
	public void startManager() throws Exception {
		managerClass = (Class<? extends IntentService>) Class.forName(P + "Audio" + screen + "_PlaylistManager");
		// The current playlist is a static field, so it is cleared before each test starts.
		setCurrent(null);
		// The service is only created; tests call onHandleIntent or onStartCommand on it
		// themselves.
		manager = Robolectric.buildService(managerClass, intent("LOAD")).create().get();
	}

	private Intent intent(String action) {
		// Each action carries the screen id, for example P +
		// "Audio66122.PlaylistManager.action.LOAD", and every intent names the screen's own JSON
		// file.
		return new Intent(P + "Audio" + screen + ".PlaylistManager.action." + action, null, app, managerClass)
				.putExtra(EXTRA + "FILENAME", file);
	}

	private static Method staticMethod(Class<?> c, Class<?> returns, int params) {
		for (Method m : c.getDeclaredMethods()) {
			// A getter has no parameters and returns Playlist; a setter returns void and takes one
			// Playlist. The first match in getDeclaredMethods order is used.
			if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == returns && m.getParameterTypes().length == params
					&& (params == 0 || m.getParameterTypes()[0] == Playlist.class)) {
				m.setAccessible(true);
				return m;
			}
		}
		throw new AssertionError("no static playlist accessor");
	}

	private Playlist current() throws Exception {
		return (Playlist) staticMethod(managerClass, Playlist.class, 0).invoke(null);
	}

	private void setCurrent(Playlist p) throws Exception {
		staticMethod(managerClass, void.class, 1).invoke(null, p);
	}

	private Intent handle(Intent intent) throws Exception {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		int before = sent.size();
		Method m = managerClass.getDeclaredMethod("onHandleIntent", Intent.class);
		m.setAccessible(true);
		m.invoke(manager, intent);
		// The reply is the first broadcast added during the call. If none was added, get() throws
		// IndexOutOfBoundsException.
		return sent.get(before);
	}

	private static String reply(Intent broadcast) {
		// Keeps the text after the last dot, so an action ending ".PLAYLIST_SAVED" gives
		// "PLAYLIST_SAVED".
		return broadcast.getAction().substring(broadcast.getAction().lastIndexOf('.') + 1);
	}

	private Playlist shell() {
		// The result has a name, source, modes and owner but no tracks, so it needs an expansion
		// to get any.
		return new PlaylistExpander(app).setName("Audio66122/playlist_481261_511117_66122").setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.ALL_TRACKS).setOwner("Audio66122").build();
	}

	@Test
	public void savesAndLoadsFreshStaleOrMissing() throws Exception {
		Playlist saved = new PlaylistExpander(app).setName("Audio66122/playlist_481261_511117_66122")
				.addTracks(app, R.array.Audio66122_track_files, R.array.Audio66122_track_titles,
						R.array.Audio66122_track_descriptions, R.array.Audio66122_track_types).build();
		setCurrent(saved);
		assertEquals("PLAYLIST_SAVED", reply(handle(intent("SAVE"))));

		setCurrent(null);
		assertEquals("PLAYLIST_LOADED", reply(handle(intent("LOAD"))));
		// The round trip brings back the three Audio66122 tracks; index 1 is "track2.mp3".
		assertEquals(3, current().size());
		assertEquals("track2.mp3", current().getUri(1));
		assertTrue(current().isSamePlaylist(saved));

		File f = new File(app.getFilesDir(), file);
		JSONObject json = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		// 25 × 3600 × 1000 = 90,000,000 ms, so the saved timestamp is moved back 25 hours and the
		// next load must report STALE.
		json.put("timestamp", System.currentTimeMillis() - 25L * 3600 * 1000);
		Files.write(f.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		Intent stale = handle(intent("LOAD"));
		assertEquals("PLAYLIST_NOT_LOADED", reply(stale));
		assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));

		// putExtra replaces the FILENAME set by intent(), so the manager looks for a file that
		// does not exist.
		Intent missing = handle(intent("LOAD").putExtra(EXTRA + "FILENAME", "none.json"));
		assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void expandsThePlaylistEntryServedLocallyAndSaves() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", exchange -> {
			// The M3U body has two entries. "night.mp3" is relative, with a title and an artist;
			// the second has a length of -1 and points back at this server.
			byte[] body = ("#EXTM3U\n#EXTART:Ensemble\n#EXTINF:12,Night piano\nnight.mp3\n#EXTINF:-1,Piano radio\n"
					+ base + "radio\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String entry = app.getResources().getStringArray(R.array.Audio66122_track_files)[2];
			// The proxy properties send every plain HTTP request to the local server, so it
			// answers the playlist URL from the resources whatever host that URL names.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
			setCurrent(shell());
			Intent expand = intent("EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.Audio66122_track_files)
					.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio66122_track_titles)
					.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio66122_track_descriptions)
					.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio66122_track_types)
					.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
			assertEquals("PLAYLIST_EXPANDED", reply(handle(expand)));
			Playlist expanded = current();
			// Three resource entries, with the playlist entry replaced by its two items, give 3 −
			// 1 + 2 = 4.
			assertEquals(4, expanded.size());
			// The relative "night.mp3" is resolved against the playlist URL, replacing its last
			// segment.
			assertEquals(entry.replace("playlist.m3u", "night.mp3"), expanded.getUri(2));
			assertEquals("Night piano", expanded.getItem(2).getTitle());
			assertEquals("Ensemble", expanded.getItem(2).getArtist());
			assertTrue(expanded.getItem(2).isDownloadable());
			assertTrue(expanded.getItem(3).getTrackType().isLiveStream());
			assertTrue(new File(app.getFilesDir(), file).exists());
		} finally {
			// Only the proxy host is cleared, and the server is stopped even when an assertion
			// fails.
			System.clearProperty("http.proxyHost");
			server.stop(0);
		}
	}

	@Test
	public void cancelDropsTheLoadOrExpansionUnderWay() throws Exception {
		setCurrent(shell());
		assertEquals("PLAYLIST_SAVED", reply(handle(intent("SAVE"))));
		// CANCEL goes through onStartCommand, as it would while other work is queued, and the LOAD
		// handled next reports it was cancelled.
		manager.onStartCommand(intent("CANCEL"), 0, 2);
		Intent cancelled = handle(intent("LOAD"));
		assertEquals("ERROR", reply(cancelled));
		assertEquals("CANCELLED_LOADING", cancelled.getStringExtra(EXTRA + "STATUS"));

		setCurrent(shell());
		int before = shadowOf(app).getBroadcastIntents().size();
		// The same CANCEL also cancels the EXPAND that follows the cancelled load.
		assertEquals("CANCELLED_EXPANDING", handle(intent("EXPAND")).getStringExtra(EXTRA + "STATUS"));
		// The cancelled expansion sends exactly one broadcast.
		assertEquals("one report", before + 1, shadowOf(app).getBroadcastIntents().size());
	}
}
