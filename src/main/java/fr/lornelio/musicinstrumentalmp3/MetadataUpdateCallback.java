/*
 * Fills the Audio66132 activity's track-info fields from stream info and the playlist item, then
 * replaces dialog 3 with dialog 2. Given stream info, the song title is appended below the item
 * title and a five-line shoutcast summary is built. Given null or the empty stream info, the item
 * title stands alone and the summary is blank. Artist, album and year are always blank here.
 */
package fr.lornelio.musicinstrumentalmp3;

final class MetadataUpdateCallback implements MetadataListener {
    final Audio66132 activity;
    final AudioItem item;

    MetadataUpdateCallback(Audio66132 audio66132, AudioItem audioItem) {
        this.activity = audio66132;
        this.item = audioItem;
    }

    @Override // fr.lornelio.musicinstrumentalmp3.MetadataListener
    public final void onMetadataLoaded(StreamInfo streamInfo) {
        // The progress dialog is removed and gettingTrackInfo cleared before the fields are
        // filled.
        this.activity.removeDialog(3);
        this.activity.gettingTrackInfo = null;
        // The empty case is found by reference equality with StreamInfo.empty(), not by comparing
        // contents.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            this.activity.trackTitle = this.item.getTitle();
            this.activity.trackShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // Example: item "A" with song "B" yields "A", an empty line, "B"; with no song
                // title only "A" remains.
                this.activity.trackTitle = this.item.getTitle() + separator + separator + streamInfo.getSongTitle();
            } else {
                this.activity.trackTitle = this.item.getTitle();
            }
            // Status 0 shows offline and any other value shows online.
            String status = streamInfo.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline);
            String listeners = this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners()));
            String peakListeners = this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners()));
            String maxListeners = this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners()));
            // Lines, in order: status, current and unique listeners, peak, max, then bitrate,
            // joined by the platform line separator.
            this.activity.trackShoutcast = status + separator + listeners + separator + peakListeners + separator + maxListeners + separator + this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()));
        }
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackDescription = this.item.getDescription();
        // Resets scroll so dialog 2 starts at the top.
        this.activity.scrollY = 0;
        // Set before loadTask is cleared and the dialog. The cancel and dismiss listeners clear it again.
        this.activity.showingTrackInfo = true;
        this.activity.loadTask = null;
        this.activity.showDialog(2);
    }
}
