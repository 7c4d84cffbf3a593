package fr.lornelio.musicinstrumentalmp3;

import java.util.Locale;

/**
 * The kind of a track, named in lower case in the screens' track_types arrays: a bundled asset
 * file, a remote file, a live stream, or a feed whose enclosures become the tracks.
 */
enum PlayerType {
	ASSET, FILE, STREAM, FEED;

	boolean isLiveStream() {
		return this == STREAM;
	}

	boolean isExpandable() {
		return this == FEED;
	}

	/**
	 * "asset", "file", "stream" or "feed", in any case; throws IllegalArgumentException otherwise.
	 */
	static PlayerType parse(String name) {
		return valueOf(name.trim().toUpperCase(Locale.US));
	}
}
