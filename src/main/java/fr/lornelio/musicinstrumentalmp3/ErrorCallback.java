package fr.lornelio.musicinstrumentalmp3;

/**
 * Shows the track info dialog with the title and description only, when the track's tags could
 * not be read.
 */
final class ErrorCallback implements Runnable {
	final Audio66145 activity;
	final AudioItem item;
	
	ErrorCallback(Audio66145 audio, AudioItem audioItem) {
		activity = audio;
		item = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.pendingTrackInfoItem = null;
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
