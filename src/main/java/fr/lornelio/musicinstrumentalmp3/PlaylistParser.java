package fr.lornelio.musicinstrumentalmp3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a remote M3U playlist into a TrackData: #PLAYLIST, #EXTART, #EXTALB and #EXTGENRE name
 * the playlist, its artist, album and genre; each address line is a track titled by the
 * #EXTINF line before it. A length of -1 marks a live stream. Relative addresses are resolved
 * against the playlist's own URL.
 */
final class PlaylistParser {
	private final String address;

	PlaylistParser(String address) {
		this.address = address;
	}

	/**
	 * Fetches and parses the playlist; the description goes to every track.
	 */
	TrackData parse(String description) throws IOException {
		URL url = new URL(address);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			TrackData data = new TrackData(this, (byte) 0);
			String title = null;
			boolean live = false;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					int comma = line.indexOf(',');
					String length = comma >= 0 ? line.substring(8, comma) : line.substring(8);
					live = length.trim().startsWith("-1");
					title = comma >= 0 ? line.substring(comma + 1).trim() : null;
				} else if (line.startsWith("#PLAYLIST:")) {
					data.title = line.substring(10).trim();
				} else if (line.startsWith("#EXTART:")) {
					data.artist = line.substring(8).trim();
				} else if (line.startsWith("#EXTALB:")) {
					data.album = line.substring(8).trim();
				} else if (line.startsWith("#EXTGENRE:")) {
					data.genre = line.substring(10).trim();
				} else if (line.length() > 0 && !line.startsWith("#")) {
					String uri = new URL(url, line).toString();
					data.tracks.add(new AudioItem(uri, title != null ? title : line, description,
							live ? PlayerType.STREAM : PlayerType.FILE, data.artist, data.album, null, data.genre));
					title = null;
					live = false;
				}
			}
			return data;
		} finally {
			connection.disconnect();
		}
	}
}
