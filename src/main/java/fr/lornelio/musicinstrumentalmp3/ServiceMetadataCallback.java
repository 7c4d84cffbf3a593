/*
 * Fills the Audio66207 track-info fields for one item from stream metadata, then opens dialog 2
 * after closing dialog 3. A non-empty result adds the song title and a listener summary of five
 * parts joined by line separators. Otherwise only the item's title is kept.
 */
package fr.lornelio.musicinstrumentalmp3;

 final class ServiceMetadataCallback implements MetadataListener {

    final Audio66207 activity;
    final AudioItem item;

    ServiceMetadataCallback(Audio66207 audio66207, AudioItem item) {
        activity = audio66207;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamInfo result) {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        // Compared with !=, so only a result identical to the object StreamInfo.empty() returns is
        // treated as no data.
        if (result != null && result != StreamInfo.empty()) {
            final String br = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                // Example: title A and song B give A, a blank line, then B, using the platform
                // line separator.
                activity.trackInfoTitle = item.getTitle() + br + br + result.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status reads as online.
            String onlineStatus = result.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) :
                    activity.getString(R.string.metadata_status_offline);
            activity.trackInfoShoutcast = onlineStatus + br +
                    activity.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()) + br +
                    activity.getString(R.string.metadata_peak_listeners, result.getPeakListeners()) + br +
                    activity.getString(R.string.metadata_max_listeners, result.getMaxListeners()) + br +
                    activity.getString(R.string.metadata_bitrate, result.getBitrate());
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked, since only stream fields are read here.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
