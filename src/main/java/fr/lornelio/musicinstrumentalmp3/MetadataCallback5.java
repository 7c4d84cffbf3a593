/*
 * Handles the result of a stream metadata request for one item. It closes loading dialog 3, fills
 * the activity's track-info fields either from the metadata or from the item alone, and then opens
 * track-info dialog 2.
 */
package fr.lornelio.musicinstrumentalmp3;

final class MetadataCallback5 implements MetadataListener {
    final Audio66126 activity;
    final AudioItem item;

    MetadataCallback5(Audio66126 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamInfo metadata) {
        this.activity.removeDialog(3);
        Audio66126.clearTrackInfoItem(this.activity);
        // A null result or the shared empty instance both mean no stream data, so only the item's
        // title shows and the stream block is blank.
        if (metadata == null || metadata == StreamInfo.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            String NEWLINE = System.getProperty("line.separator");
            // The song title is appended after a blank line only when it is non-empty; for
            // example, item title A and song B give A, an empty line, then B.
            if (metadata.getSongTitle().length() > 0) {
                this.activity.trackInfoTitle = new StringBuilder(String.valueOf(this.item.getTitle())).append(NEWLINE).append(NEWLINE).append(metadata.getSongTitle()).toString();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            // Stream block lines: online if getStatus() is non-zero, otherwise offline, then
            // current and unique listeners, peak, maximum and bitrate, each from a string
            // resource.
            this.activity.trackInfoShoutcast = new StringBuilder(String.valueOf(metadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline))).append(NEWLINE).append(this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(NEWLINE).append(this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(NEWLINE).append(this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(NEWLINE).append(this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
        }
        // Artist, album and year are left blank for streams whatever the metadata holds.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio66126.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        Audio66126.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
