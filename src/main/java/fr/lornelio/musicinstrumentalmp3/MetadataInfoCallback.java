/*
 * Turns a stream metadata result into the track info text for Audio66145. onMetadataLoaded removes
 * dialog 3, fills the activity's trackInfo fields and opens dialog 2. With a null or empty
 * StreamInfo, only the item's title and description are shown.
 */
package fr.lornelio.musicinstrumentalmp3;

final class MetadataInfoCallback implements MetadataListener {
	final Audio66145 activity;
	final AudioItem item;
	
	MetadataInfoCallback(Audio66145 audio, AudioItem audioItem) {
		activity = audio;
		item = audioItem;
	}

	@Override
	public final void onMetadataLoaded(StreamInfo streamInfo) {
		// Dialog 3 is removed and pendingTrackInfoItem is cleared whatever the outcome.
		activity.removeDialog(3);
		activity.pendingTrackInfoItem = null;
		// StreamInfo.empty() is compared by reference, so only that instance counts as no data.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String separator = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				// Example: item title "Jazz FM" and song "Blue" give "Jazz FM", two line
				// separators, then "Blue".
				activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(streamInfo.getSongTitle()).toString();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// There is a status line, online when getStatus() is nonzero, then the current and
			// unique listener counts, the peak and max listeners and the bitrate, each on its own
			// line.
			activity.trackInfoShoutcast = (new StringBuilder())
					.append(streamInfo.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline)).append(separator)
					.append(activity.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()),
					Integer.valueOf(streamInfo.getUniqueListeners()))).append(separator)
					.append(activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners()))).append(separator)
					.append(activity.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners()))).append(separator)
					.append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()))).toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Stream results carry no tag data, so artist, album and year are blanked on both paths.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
