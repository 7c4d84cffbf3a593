/*
 * Checks the three background tasks that read track info. MetadataLoader reads a bundled file
 * descriptor, NetworkInfoTask reads a URL through the metadata retriever, and StreamInfoTask reads
 * a stream's status page served by a local HTTP server. Each task hands its one result to a
 * callback that appends to received. finish blocks until a task ends, so the result at index i
 * belongs to the i-th task run. Failures must yield the shared empty instances, a cancelled task
 * must yield nothing, and every server started is stopped after each test.
 */
package fr.lornelio.musicinstrumentalmp3;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
	/**
	 * A comma-separated status line. aLiveStreamGivesItsDetails reads 3 as current listeners, 1 as
	 * status, 10 as peak, 100 as max, 2 as unique and 128 as bitrate. The rest, commas included,
	 * is read as the song title "Artist - Song, live".
	 */
	private static final String STATUS_LINE = "<html><body>3,1,10,100,2,128,Artist - Song, live</body></html>";

	/**
	 * Results in the order their callbacks ran; one task is finished before the next starts, so
	 * indices follow task order.
	 */
	private final List<Object> received = new ArrayList<>();
	/**
	 * Collected so stopServers can stop every server a test started, whichever test assertion
	 * failed.
	 */
	private final List<HttpServer> servers = new ArrayList<>();

	@After
	public void stopServers() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
	}

	/** Serves a stream's status page on 127.0.0.1; returns the stream's URL. */
	private String serveStream(int code, String page, CountDownLatch requested, CountDownLatch release) throws IOException {
		// Port 0 gives each server a free port, so several can run in one test.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servers.add(server);
		// The handler counts down requested, then waits on release before answering, so a test can
		// hold the response while the task is busy. Only /7.html answers, so the task must reach
		// that page from a URL ending in "/;stream.mp3".
		server.createContext("/7.html", exchange -> {
			requested.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] body = page.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
	}

	private String serveStream(int code, String page) throws IOException {
		// A latch at 0 is already open, so the server answers at once.
		return serveStream(code, page, new CountDownLatch(1), new CountDownLatch(0));
	}

	/** Waits for the task's background work, running the main thread's messages meanwhile. */
	private static void finish(AsyncTask<?, ?, ?> task) throws InterruptedException {
		// Polls up to 2000 times at 10 ms, about 20 seconds, before failing.
		for (int i = 0; task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			if (i == 2000) {
				fail("task still running");
			}
			Thread.sleep(10);
			// Idling the main looper after each sleep runs messages posted there, which is how
			// results reach received.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void tagsOfABundledAndOfARemoteTrackReachTheCallback() throws Exception {
		// The temp file is empty; the tags come from the shadow, registered under the same
		// descriptor, offset and length the loader is given.
		File file = File.createTempFile("track", ".mp3");
		AssetFileDescriptor track = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
		DataSource bundled = DataSource.toDataSource(track.getFileDescriptor(), track.getStartOffset(), track.getLength());
		ShadowMediaMetadataRetriever.addMetadata(bundled, METADATA_KEY_ARTIST, "Bundled artist");
		ShadowMediaMetadataRetriever.addMetadata(bundled, METADATA_KEY_ALBUM, "Bundled album");
		ShadowMediaMetadataRetriever.addMetadata(bundled, METADATA_KEY_YEAR, "2012");
		MetadataLoader loader = new MetadataLoader(received::add);
		loader.execute(track);
		finish(loader);

		// Port 1 is never contacted; the shadow answers for this URL string.
		String remote = "http://127.0.0.1:1/remote.mp3";
		ShadowMediaMetadataRetriever.addMetadata(remote, METADATA_KEY_ALBUMARTIST, "Band");
		ShadowMediaMetadataRetriever.addMetadata(remote, METADATA_KEY_ALBUM, "Remote album");
		NetworkInfoTask network = new NetworkInfoTask(received::add);
		network.execute(remote);
		finish(network);

		MetadataResult tags = (MetadataResult) received.get(0);
		assertEquals("Bundled artist", tags.getArtist());
		assertEquals("Bundled album", tags.getAlbum());
		assertEquals("2012", tags.getYear());
		tags = (MetadataResult) received.get(1);
		// The remote track has no artist tag, so its artist is expected to come from the
		// album-artist tag.
		assertEquals("Band", tags.getArtist());
		assertEquals("Remote album", tags.getAlbum());
	}

	@Test
	public void aLiveStreamGivesItsDetails() throws Exception {
		StreamInfoTask task = new StreamInfoTask(received::add);
		task.execute(serveStream(200, STATUS_LINE));
		finish(task);

		StreamInfo info = (StreamInfo) received.get(0);
		assertEquals(1, info.getStatus());
		assertEquals(3, info.getCurrentListeners());
		assertEquals(2, info.getUniqueListeners());
		assertEquals(10, info.getPeakListeners());
		assertEquals(100, info.getMaxListeners());
		assertEquals(128, info.getBitrate());
		assertEquals("Artist - Song, live", info.getSongTitle());
	}

	@Test
	public void failuresGiveTheEmptyResults() throws Exception {
		StreamInfoTask stream = new StreamInfoTask(received::add);
		// An HTTP 500, a 200 page with no status line, and a retriever that throws must each yield
		// the shared empty instance, which assertSame checks by identity.
		stream.execute(serveStream(500, STATUS_LINE));
		finish(stream);
		StreamInfoTask page = new StreamInfoTask(received::add);
		page.execute(serveStream(200, "<html><body>Not a status line</body></html>"));
		finish(page);
		String remote = "http://127.0.0.1:1/missing.mp3";
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(remote), new IllegalArgumentException());
		NetworkInfoTask network = new NetworkInfoTask(received::add);
		network.execute(remote);
		finish(network);

		assertSame(StreamInfo.empty(), received.get(0));
		assertSame(StreamInfo.empty(), received.get(1));
		assertSame(MetadataResult.empty(), received.get(2));
	}

	@Test
	public void aCancelledTaskReportsNothing() throws Exception {
		CountDownLatch requested = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		StreamInfoTask task = new StreamInfoTask(received::add);
		task.execute(serveStream(200, STATUS_LINE, requested, release));
		// Waiting until the request arrives makes sure the cancel hits a task that is mid-request.
		// The release then lets the server finish so the task can end without delivering a result.
		requested.await();
		task.cancel(true);
		release.countDown();
		finish(task);

		assertTrue(task.isCancelled());
		assertTrue(received.isEmpty());
	}
}
