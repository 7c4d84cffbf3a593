/*
 * Receives a live stream's details as a MetadataListener callback and turns them into the text
 * fields that Audio66146's track info dialog reads. It removes dialog 3 and clears the pending
 * item first, then writes every field, clears the info task and shows dialog 2, so the dialog
 * opens on values already set.
 */
package fr.lornelio.musicinstrumentalmp3;

/**
 * Fills the track info fields from live stream info and shows the track info dialog. Artist, album
 * and year are always blank on this path.
 */
final class LiveStreamInfoResult implements MetadataListener {
    final Audio66146 activity;
    final AudioItem item;

    LiveStreamInfoResult(Audio66146 audio66146, AudioItem audioItem) {
        this.activity = audio66146;
        this.item = audioItem;
    }

    @Override // fr.lornelio.musicinstrumentalmp3.MetadataListener
    public final void onMetadataLoaded(StreamInfo streamInfo) {
        this.activity.removeDialog(3);
        Audio66146.clearTrackInfoItem(this.activity);
        // A null result, or the very object StreamInfo.empty() returns (an identity check), falls
        // back to the item's own title and an empty stream block.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            // The song title follows a blank line, e.g. "Radio X" + "\n\n" + "Song" when the
            // separator is "\n".
            if (streamInfo.getSongTitle().length() > 0) {
                this.activity.trackInfoTitle = this.item.getTitle() + separator + separator + streamInfo.getSongTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            // Any nonzero status counts as online; only zero reads as offline.
            String status = streamInfo.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline);
            String listeners = this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners()));
            String peakListeners = this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners()));
            String maxListeners = this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners()));
            // The stream block is five lines joined by the separator: status, current and unique
            // listeners, peak, max, then bitrate.
            this.activity.trackInfoShoutcast = status + separator + listeners + separator + peakListeners + separator + maxListeners + separator + this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()));
        }
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio66146.resetTrackInfoScroll(this.activity);
        // Set before clearTrackInfoTask and the dialog. The cancel and dismiss listeners clear it again.
        this.activity.showingTrackInfo = true;
        Audio66146.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
