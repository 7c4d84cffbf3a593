package fr.lornelio.musicinstrumentalmp3;

/**
 * Collects a track's tags one by one, then makes the MetadataResult.
 */
final class MetadataBuilder {
	private String artist;
	private String album;
	private String year;

	/**
	 * The title, duration and genre are not kept: no screen shows them.
	 */
	MetadataBuilder setTitle(String title) {
		return this;
	}

	MetadataBuilder setArtist(String artist) {
		this.artist = artist;
		return this;
	}

	MetadataBuilder setAlbum(String album) {
		this.album = album;
		return this;
	}

	MetadataBuilder setYear(String year) {
		this.year = year;
		return this;
	}

	MetadataBuilder setDuration(String duration) {
		return this;
	}

	MetadataBuilder setGenre(String genre) {
		return this;
	}

	MetadataResult build() {
		return new MetadataResult(artist, album, year);
	}
}
