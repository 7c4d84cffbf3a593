/*
 * Tests AudioCacheService against a real HTTP server on a free loopback port, which serves five
 * bytes at /track.mp3 and a 404 for every other path. Each test calls onStartCommand directly,
 * then runs by hand whichever worker service the cache service started, and idles the main looper
 * so results and broadcasts arrive. The tests cover a download landing in the cache and being
 * deleted, a failed download reporting its status line, and the cache map persisting across a
 * switch to another cache file and back.
 */
package fr.lornelio.musicinstrumentalmp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	private static final String P = "fr.lornelio.musicinstrumentalmp3.";
	private static final byte[] TRACK = {1, 2, 3, 4, 5};

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private AudioCacheService service;

	@Before
	public void setUp() throws Exception {
		// Robolectric reports external storage as mounted for every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 asks the system for a free port; url() reads the real port back from the server
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/track.mp3");
			exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
			// A length of -1 tells HttpServer to send no body, so a 404 carries headers only.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? TRACK.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found) {
					out.write(TRACK);
				}
			}
		});
		server.start();
		// The service is only created, never started by Robolectric; each test drives it through
		// send().
		service = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	private void send(String action, String fromUri) {
		// The extra key and the action share the package prefix P, for example P +
		// "AudioCache.action.DOWNLOAD".
		service.onStartCommand(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra.FROM_URI", fromUri), 0, 1);
		// Idling runs anything the service posted to the main looper before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the next service the cache service started, as the system would, and delivers its broadcasts. */
	private void runStartedService() {
		// The system hands a service its intent through a parcel.
		Parcel parcel = Parcel.obtain();
		shadowOf(app).getNextStartedService().writeToParcel(parcel, 0);
		// The parcel must be rewound to position 0 before the intent can be read back.
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		String name = intent.getComponent().getClassName();
		// The check goes by component class name; any service other than the downloader or the
		// saver is treated as an AudioCacheLoader.
		if (name.equals(FileDownloader.class.getName())) {
			// onHandleIntent is called on the test thread, so the download finishes before the
			// next line runs.
			Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
		} else if (name.equals(AudioCacheSaver.class.getName())) {
			Robolectric.buildService(AudioCacheSaver.class, intent).create().get().onHandleIntent(intent);
		} else {
			Robolectric.buildService(AudioCacheLoader.class, intent).create().get().onHandleIntent(intent);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadLandsInTheCacheAndDeleteRemovesIt() throws Exception {
		String uri = url("track.mp3");
		send("DOWNLOAD", uri);
		runStartedService();
		assertTrue(service.getItem(uri).isCached());
		assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
		String path = service.getFilePath(uri);
		assertArrayEquals(TRACK, Files.readAllBytes(new File(path).toPath()));
		assertEquals(path, AudioCacheMap.getCachedFile(uri));

		// With an inline executor, the AsyncTask that DELETE starts runs at once, so the file is
		// gone when the asserts run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		send("DELETE", uri);
		assertFalse(new File(path).exists());
		assertFalse(service.getItem(uri).isCached());
		assertNull(AudioCacheMap.getCachedFile(uri));
	}

	@Test
	public void failedDownloadReportsItsError() {
		String uri = url("missing.mp3");
		send("DOWNLOAD", uri);
		runStartedService();
		assertEquals(CacheState.ERROR, service.getStatus(uri));
		assertFalse(service.getItem(uri).isCached());
		// The ERROR broadcast is picked out from all recorded broadcasts. Its FILE extra carries
		// the HTTP status line.
		Intent error = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> (P + "AudioCache.broadcast.ERROR").equals(i.getAction())).findFirst().get();
		assertEquals("404 Not Found", error.getStringExtra(P + "extra.FILE"));
	}

	@Test
	public void cacheMapSurvivesASaveAndALoad() {
		service.requestCache("Audio66165_cache.dat");
		// The first request starts one service, the loader for this file.
		runStartedService();
		service.setCached("http://host/a.mp3", true);
		service.setStatusAndProgress("http://host/a.mp3", 1234, CacheState.READY);
		service.setFilePath("http://host/a.mp3", "/cache/a.mp3");
		// Switching to another screen's cache saves this one, then loads the other.
		service.requestCache("Audio66122_cache.dat");
		runStartedService();
		runStartedService();
		// After the switch the map holds only the other file's entries.
		assertFalse(service.contains("http://host/a.mp3"));
		service.requestCache("Audio66165_cache.dat");
		runStartedService();
		// Switching back again starts a save and a load, which restore the cached flag, the
		// status, the progress of 1234 and the path.
		runStartedService();
		CacheItem item = service.getItem("http://host/a.mp3");
		assertTrue(item.isCached());
		assertEquals(CacheState.READY, item.getStatus());
		assertEquals(1234, item.progress);
		// The lookup also works backward, from a cached file path to its URL.
		assertEquals("http://host/a.mp3", service.getUrl("/cache/a.mp3"));
	}
}
