package fr.lornelio.musicinstrumentalmp3;

import java.util.Locale;

/**
 * The kind of a track, named in lower case in the screens' track_types arrays: a bundled asset
 * file, a remote file, a live stream, or a remote M3U playlist whose entries become the tracks.
 */
enum PlayerType {
	ASSET, FILE, STREAM, PLAYLIST;

	boolean isLiveStream() {
		return this == STREAM;
	}

	boolean isExpandable() {
		return this == PLAYLIST;
	}

	/**
	 * "asset", "file", "stream" or "playlist", in any case; throws IllegalArgumentException otherwise.
	 */
	static PlayerType parse(String name) {
		return valueOf(name.trim().toUpperCase(Locale.US));
	}
}
