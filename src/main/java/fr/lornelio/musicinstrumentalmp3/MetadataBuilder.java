package fr.lornelio.musicinstrumentalmp3;

/**
 * Collects a track's tags one by one, then makes the MetadataResult.
 */
final class MetadataBuilder {
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	MetadataBuilder setTitle(String title) {
		this.title = title;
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
		this.duration = duration;
		return this;
	}

	MetadataBuilder setGenre(String genre) {
		this.genre = genre;
		return this;
	}

	MetadataResult build() {
		return new MetadataResult(title, artist, album, year, duration, genre);
	}
}
