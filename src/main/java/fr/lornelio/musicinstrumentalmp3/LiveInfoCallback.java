/*
 * Answers a stream details lookup for Audio66143: it clears the activity's pending item and task,
 * rebuilds the title and a five-line status block from StreamInfo, and blanks artist, album and
 * year.
 */
package fr.lornelio.musicinstrumentalmp3;

/**
 * Fills the track-info fields of a live stream from its server's details, then shows dialog 2
 * after removing dialog 3.
 */
final class LiveInfoCallback implements MetadataListener {
	final Audio66143 activity;
	final AudioItem item;
	
	LiveInfoCallback(Audio66143 audio, AudioItem audioItem) {
		activity = audio;
		item = audioItem;
	}

	@Override
	public final void onMetadataLoaded(StreamInfo streamInfo) {
		activity.removeDialog(3);
		activity.trackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		// Reset before the details are read, so it stays blank when none came.
		activity.trackInfoShoutcast = "";
		// Without details (StreamInfo.empty()) only the title is shown.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String separator = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				// A blank line separates the item title from the song title; an empty song title
				// leaves the item title as it is.
				activity.trackInfoTitle = item.getTitle() + separator + separator + streamInfo.getSongTitle();
			}
			// Any nonzero status reads as online; the five lines are joined by the platform
			// separator with none after the bitrate.
			activity.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline)) + separator
					+ activity.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + separator
					+ activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + separator
					+ activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + separator
					+ activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		// Starts the dialog's text scrolled to the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
