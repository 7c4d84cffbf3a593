package fr.lornelio.musicinstrumentalmp3;

import android.media.MediaMetadataRetriever;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote track, given its URL, off the main thread, and hands them to the
 * callback (MetadataResult.empty() when they cannot be read).
 */
final class NetworkInfoTask extends TrackInfoTask<String, MetadataResult> {
	private MetadataCallback callback;

	NetworkInfoTask(MetadataCallback callback) {
		this.callback = callback;
	}

	@Override
	protected MetadataResult doInBackground(String... url) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(url[0], new HashMap<String, String>());
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			if (artist == null) {
				artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
			}
			return new MetadataBuilder().setArtist(artist)
					.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).build();
		} catch (RuntimeException e) {
			// Unreachable, invalid or unsupported track.
			e.printStackTrace();
			return MetadataResult.empty();
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCancelled() {
		callback = null;
	}

	@Override
	protected void onPostExecute(MetadataResult result) {
		if (callback != null) {
			callback.onMetadataLoaded(result);
		}
	}
}
