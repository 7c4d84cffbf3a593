package fr.lornelio.musicinstrumentalmp3;

/**
 * Shows track info with title and details only; the other fields are blanked so nothing from an
 * earlier track remains.
 */
final class TrackInfoDialogTask implements Runnable {
	final Audio66143 activity;
	final AudioItem item;
	
	TrackInfoDialogTask(Audio66143 audio, AudioItem audioItem) {
		activity = audio;
		item = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio66143.access$4400(activity);
		Audio66143.access$5100(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDetails = item.getDetails();
		Audio66143.access$4800(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
