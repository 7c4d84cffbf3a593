package fr.lornelio.musicinstrumentalmp3;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads a live stream's details off the main thread from the status line its (shoutcast-style)
 * server serves at /7.html: "current listeners,status,peak,max,unique listeners,bitrate,song".
 * Hands them to the listener, or StreamInfo.empty() when they cannot be read.
 */
final class StreamInfoTask extends TrackInfoTask<String, StreamInfo> {
	private static final int TIMEOUT_MILLIS = 15000;

	private MetadataListener listener;

	StreamInfoTask(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamInfo doInBackground(String... streamUrl) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(new URL(streamUrl[0]), "/7.html").openConnection();
			// Such servers send the stream itself instead of the page to clients that are no browser.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return StreamInfo.empty();
			}
			String page = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			// The song may itself hold commas, so it takes whatever follows the sixth one.
			String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
			if (fields.length < 7) {
				return StreamInfo.empty();
			}
			return new StreamInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
		} catch (IOException | RuntimeException e) {
			// Unreachable server, or a page that is not a status line.
			e.printStackTrace();
			return StreamInfo.empty();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	@Override
	protected void onPostExecute(StreamInfo result) {
		if (listener != null) {
			listener.onMetadataLoaded(result);
		}
	}
}
