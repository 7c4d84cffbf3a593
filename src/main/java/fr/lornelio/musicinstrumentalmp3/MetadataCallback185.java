/*
 * Turns a stream metadata result into the activity's track info fields and shows dialog 2. Dialog
 * 3 is removed and clearTrackInfo called first; a real result yields a combined title and a
 * listener status block, anything else the item's title and a blank status. The path comes from
 * the item, and prepareTrackInfo and resetTaskState run before the dialog opens.
 */
package fr.lornelio.musicinstrumentalmp3;

final class MetadataCallback185 implements MetadataListener {
    MetadataCallback185(Audio66185 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamInfo metadata) {
        this.activity.removeDialog(3);
        Audio66185.clearTrackInfo(this.activity);
        // A null result and the StreamInfo.empty() instance, matched by ==, take the same
        // fallback.
        if (metadata != null && metadata != StreamInfo.empty()) {
            String newLine = System.getProperty("line.separator");
            String metaTitle = metadata.getSongTitle();
            // A null song title would throw here. Example: item Radio with song Tune becomes
            // Radio, two line separators, Tune; an empty song title leaves just Radio.
            if (metaTitle.length() > 0) {
                this.activity.trackInfoTitle = this.item.getTitle() + newLine + newLine + metaTitle;
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }

            // Any nonzero status is online; each later line adds one formatted figure, and only
            // the bitrate line lacks a trailing separator.
            String status = metadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline);
            status = status + newLine + this.activity.getString(R.string.metadata_current_listeners, new Integer(metadata.getCurrentListeners()), new Integer(metadata.getUniqueListeners())) + newLine;
            status = status + this.activity.getString(R.string.metadata_peak_listeners, new Integer(metadata.getPeakListeners())) + newLine;
            status = status + this.activity.getString(R.string.metadata_max_listeners, new Integer(metadata.getMaxListeners())) + newLine;
            status = status + this.activity.getString(R.string.metadata_bitrate, new Integer(metadata.getBitrate()));
            this.activity.trackInfoShoutcast = status;
        } else {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        }

        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoPath = this.item.getPath();
        Audio66185.prepareTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        Audio66185.resetTaskState(this.activity);
        this.activity.showDialog(2);
    }
    private final Audio66185 activity;
    private final AudioItem item;
}
