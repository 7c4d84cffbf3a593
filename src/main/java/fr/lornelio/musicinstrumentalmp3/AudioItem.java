package fr.lornelio.musicinstrumentalmp3;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is an asset file name relative to the playlist folder, or a
 * URL for the remote kinds. Text fields are never null.
 */
final class AudioItem implements Parcelable {
	private final String uri;
	private final String title;
	private final String description;
	private final PlayerType type;
	private final String artist;
	private final String album;
	private final String year;
	private final String genre;

	AudioItem(String uri, String title, String description, PlayerType type, String artist, String album, String year, String genre) {
		this.uri = text(uri);
		this.title = text(title);
		this.description = text(description);
		this.type = type != null ? type : PlayerType.ASSET;
		this.artist = text(artist);
		this.album = text(album);
		this.year = text(year);
		this.genre = text(genre);
	}

	AudioItem(String uri, String title, String description, PlayerType type) {
		this(uri, title, description, type, null, null, null, null);
	}

	private static String text(String s) {
		return s != null ? s : "";
	}

	/**
	 * An item with no address, standing for "no track".
	 */
	static AudioItem empty() {
		return new AudioItem(null, null, null, PlayerType.ASSET);
	}

	/**
	 * Two nulls are the same; a null and an item are not.
	 */
	static boolean isSame(AudioItem a, AudioItem b) {
		return a == null ? b == null : a.isSameAs(b);
	}

	boolean isSameAs(AudioItem other) {
		return other != null && type == other.type && uri.equals(other.uri);
	}

	String getUri() {
		return uri;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	PlayerType getTrackType() {
		return type;
	}

	String getArtist() {
		return artist;
	}

	/**
	 * No playlist source names an author apart from the artist, so an item has none.
	 */
	String getAuthor() {
		return "";
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

	String getGenre() {
		return genre;
	}

	boolean isAsset() {
		return type == PlayerType.ASSET;
	}

	boolean isRemote() {
		return type != PlayerType.ASSET;
	}

	boolean isDownloadable() {
		return type == PlayerType.FILE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(type.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(genre);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), PlayerType.valueOf(in.readString()),
					in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
