/*
 * Takes tag metadata for one item and opens dialog 2 for Audio66145 after removing dialog 3 and
 * clearing pendingTrackInfoItem. Title and description come from the item. Artist, album and year
 * come from the metadata, or are blank when it is null. The shoutcast text is blank and the scroll
 * offset is 0.
 */
package fr.lornelio.musicinstrumentalmp3;

final class TrackInfoDialogCallbackAlt implements MetadataCallback {
	final Audio66145 activity;
	final AudioItem item;
	
	TrackInfoDialogCallbackAlt(Audio66145 audio, AudioItem audioItem) {
		activity = audio;
		item = audioItem;
	}

	@Override
	public final void onMetadataLoaded(MetadataResult metadata) {
		activity.removeDialog(3);
		activity.pendingTrackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		if (metadata != null) {
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
