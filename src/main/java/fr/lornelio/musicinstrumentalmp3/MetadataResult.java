package fr.lornelio.musicinstrumentalmp3;

/**
 * The tags read from a track. Any of them may be null when the track lacks it.
 */
final class MetadataResult {
	private static final MetadataResult EMPTY = new MetadataBuilder().build();

	private final String artist;
	private final String album;
	private final String year;

	MetadataResult(String artist, String album, String year) {
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/** The result of a track whose tags could not be read. */
	static MetadataResult empty() {
		return EMPTY;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
