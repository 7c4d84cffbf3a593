/*
 * Fills Audio66147 track info from one item plus artist, album and year metadata, then shows
 * dialog 2 after removing dialog 3. The stream text is always blank here.
 */
package fr.lornelio.musicinstrumentalmp3;

final class StreamInfoHandler implements MetadataListener {
	final Audio66147 activity;
	final AudioItem item;

	StreamInfoHandler(final Audio66147 activity, final AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(final StreamMetadata metadata) {
		this.activity.removeDialog(3);
		Audio66147.clearTrackInfo(this.activity);
		this.activity.trackInfoTitle = this.item.getTitle();
		// A null metadata object leaves artist, album and year as empty strings.
		if (metadata != null) {
			this.activity.trackInfoArtist = metadata.getArtist();
			this.activity.trackInfoAlbum = metadata.getAlbum();
			this.activity.trackInfoYear = metadata.getYear();
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoPath = this.item.getPath();
		// Runs after every field is set, then the flag is raised, the dialog is updated and dialog
		// 2 is shown, in that order.
		Audio66147.prepareTrackInfo(this.activity);
		this.activity.showingTrackInfo = true;
		Audio66147.updateTrackInfoDialog(this.activity);
		this.activity.showDialog(2);
	}
}
