/*
 * Turns stream metadata into the Audio66165 track info fields and then shows dialog 2, after first
 * removing dialog 3 and clearing the pending item.
 */
package fr.lornelio.musicinstrumentalmp3;

/**
 * Fills the track info dialog from the stream server's metadata.
 */
final class TrackInfoLoadedCallbackAlt implements MetadataListener {

    final AudioItem item;
    final Audio66165 activity;

    TrackInfoLoadedCallbackAlt(Audio66165 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamInfo metadata) {
        activity.removeDialog(3);
        Audio66165.clearGettingTrackInfoItem(activity);
        // Compared by reference with StreamInfo.empty(), so null or the object empty() returns
        // here falls back to the plain title.
        if (metadata != null && metadata != StreamInfo.empty()) {
            final String NEWLINE = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // E.g. with title Jazz Radio and song Blue, and a newline separator, the title
                // becomes Jazz Radio, then a blank line, then Blue.
                activity.trackInfoTitle = item.getTitle() + NEWLINE + NEWLINE + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Any non-zero status counts as online; only 0 shows offline.
            String aliveStatusText = (metadata.getStatus() != 0) ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline);
            // Five lines joined by the platform separator: status, current and unique listeners,
            // peak, maximum, then bitrate.
            activity.trackInfoShoutcast = aliveStatusText + NEWLINE
                    + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + NEWLINE
                    + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + NEWLINE
                    + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + NEWLINE
                    + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Stream metadata supplies no artist, album or year here, so they are always blank.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        Audio66165.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        Audio66165.clearTrackInfoTask(activity);
        activity.showDialog(2);
    }
}
