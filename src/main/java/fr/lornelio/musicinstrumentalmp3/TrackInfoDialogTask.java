/*
 * Opens dialog 2 for an item with no metadata. It removes dialog 3, clears the pending item and
 * task, takes title and description from the item and blanks the other fields. It resets the
 * scroll offset and marks the info as shown before showDialog(2).
 */
package fr.lornelio.musicinstrumentalmp3;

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
		activity.trackInfoItem = null;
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
