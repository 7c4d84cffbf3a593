/*
 * Round-trips a Playlist through a JSON object in the app's private files. save writes the name,
 * owner, source, modes, current index, a fresh timestamp and one object per track, and load reads
 * the same keys back into a new Playlist. Both set state to RUNNING first. save ends in FINISHED
 * or FAILED, and load does the same unless state became CANCELLED meanwhile. getPlaylist returns
 * the constructor's playlist or the last one loaded.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads and saves a playlist as a JSON file in the app's private files, with the time it was
 * saved. load throws FileNotFoundException when there is no such file. state may be set to
 * CANCELLED from another thread while a load runs; the loaded playlist is then dropped.
 */
final class PlaylistStore {
	/**
	 * volatile so that a CANCELLED written by another thread is seen by the loading thread at its
	 * check before keeping the result.
	 */
	volatile TaskState state = TaskState.PENDING;
	/** When the playlist was saved, in milliseconds since the epoch. */
	long timestamp;
	private Playlist playlist;

	PlaylistStore() {
	}

	PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	void load(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;
		try {
			InputStream in = context.openFileInput(fileName);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			List<AudioItem> items = new ArrayList<AudioItem>();
			JSONArray tracks = json.getJSONArray("tracks");
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject t = tracks.getJSONObject(i);
				// uri and type are required: a missing key throws JSONException, and an unknown
				// type name throws IllegalArgumentException, both turned into IOException below.
				// save drops null fields, so a track saved with a null artist loads with
				// optString's empty string.
				items.add(new AudioItem(t.getString("uri"), t.optString("title"), t.optString("description"),
						PlayerType.valueOf(t.getString("type")), t.optString("artist"), t.optString("album"),
						t.optString("year"), t.optString("genre")));
			}
			// A source saved as null is absent from the file, so it loads back as a null
			// PlaylistSource.
			String source = json.optString("source", null);
			Playlist loaded = new Playlist(json.getString("name"), json.optString("owner", null),
					source != null ? PlaylistSource.valueOf(source) : null, items);
			loaded.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
			loaded.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
			// setCurrentIndex turns an index outside the loaded tracks into -1, e.g. 5 with 3
			// tracks.
			loaded.setCurrentIndex(json.optInt("currentIndex", -1));
			timestamp = json.getLong("timestamp");
			// After a cancel the loaded playlist and the state are left unchanged, but timestamp
			// has already been overwritten.
			if (state == TaskState.RUNNING) {
				playlist = loaded;
				state = TaskState.FINISHED;
			}
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Unreadable playlist file " + fileName, e);
		} catch (IllegalArgumentException e) {
			state = TaskState.FAILED;
			throw new IOException("Unreadable playlist file " + fileName, e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	void save(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;
		try {
			JSONObject json = new JSONObject();
			json.put("name", playlist.getName());
			json.put("owner", playlist.getOwner());
			json.put("source", playlist.getSource() != null ? playlist.getSource().name() : null);
			json.put("playlistMode", playlist.getPlaylistMode().name());
			json.put("repeatMode", playlist.getRepeatMode().name());
			json.put("currentIndex", playlist.getCurrentIndex());
			timestamp = System.currentTimeMillis();
			json.put("timestamp", timestamp);
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("type", item.getTrackType().name())
						.put("artist", item.getArtist()).put("album", item.getAlbum())
						.put("year", item.getYear()).put("genre", item.getGenre()));
			}
			json.put("tracks", tracks);
			// The whole JSON is built before the file is opened, so a JSONException leaves the
			// previous file untouched.
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Cannot write playlist file " + fileName, e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	Playlist getPlaylist(Context context) {
		return playlist;
	}

	boolean isFailed() {
		return state == TaskState.FAILED;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
