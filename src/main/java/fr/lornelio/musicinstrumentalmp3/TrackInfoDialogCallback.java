package fr.lornelio.musicinstrumentalmp3;

/**
 * Fills the track-info fields from fetched metadata and shows dialog 2 after removing dialog 3.
 */
final class TrackInfoDialogCallback implements MetadataCallback {
	final Audio66143 activity;
	final AudioItem item;
	
	TrackInfoDialogCallback(Audio66143 audio, AudioItem audioItem) {
		activity = audio;
		item = audioItem;
	}

	@Override
	public final void onMetadataLoaded(MetadataResult metadata) {
		activity.removeDialog(3);
		Audio66143.access$4400(activity);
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
		activity.trackInfoDetails = item.getDetails();
		Audio66143.access$4800(activity);
		activity.showingTrackInfo = true;
		Audio66143.access$5100(activity);
		activity.showDialog(2);
	}
}
