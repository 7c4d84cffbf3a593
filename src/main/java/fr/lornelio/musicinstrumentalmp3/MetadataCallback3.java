/*
 * Fills the owner's track-info fields from loaded stream metadata, then shows dialog 2. It first
 * removes dialog 3 and resets the fields. The title is built from the item title plus any song
 * title. A multi-line summary is composed from string resources: online or offline status, current
 * and unique listeners, peak, maximum and bitrate. Artist, album and year are blanked, and genre
 * comes from the item. Missing metadata leaves just the item title and an empty summary.
 */
package fr.lornelio.musicinstrumentalmp3;

final class MetadataCallback3 implements MetadataListener {
    final AudioItem item;
    final Audio66205 owner;

    MetadataCallback3(Audio66205 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamInfo metadata) {
        this.owner.removeDialog(3);
        Audio66205.resetTrackInfo(this.owner);
        // The empty check compares identity with StreamInfo.empty(), not content.
        if (metadata == null || metadata == StreamInfo.empty()) {
            this.owner.trackInfoTitle = this.item.getTitle();
            this.owner.trackInfoShoutcast = "";
        } else {
            String lineSep = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item title "Radio" and song "Tune" give "Radio", two line separators,
                // then "Tune". An empty song title leaves the item title alone.
                this.owner.trackInfoTitle = this.item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
            } else {
                this.owner.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            // Any non-zero status reads as online; only 0 reads as offline.
            if (metadata.getStatus() != 0) {
                String status = this.owner.getString(R.string.metadata_status_online);
                sb.append(status);
            } else {
                String status = this.owner.getString(R.string.metadata_status_offline);
                sb.append(status);
            }
            sb.append(lineSep);
            int currentListeners = metadata.getCurrentListeners();
            int uniqueListeners = metadata.getUniqueListeners();
            // Current and unique listener counts share one formatted line.
            sb.append(this.owner.getString(R.string.metadata_current_listeners, Integer.valueOf(currentListeners), Integer.valueOf(uniqueListeners)));
            sb.append(lineSep);
            int peakListeners = metadata.getPeakListeners();
            sb.append(this.owner.getString(R.string.metadata_peak_listeners, Integer.valueOf(peakListeners)));
            sb.append(lineSep);
            int maxListeners = metadata.getMaxListeners();
            sb.append(this.owner.getString(R.string.metadata_max_listeners, Integer.valueOf(maxListeners)));
            sb.append(lineSep);
            int bitrate = metadata.getBitrate();
            sb.append(this.owner.getString(R.string.metadata_bitrate, Integer.valueOf(bitrate)));
            this.owner.trackInfoShoutcast = sb.toString();
        }
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoGenre = this.item.getGenre();
        // The layout update and the flag come after every field is assigned, so the refresh and
        // dialog see complete values.
        Audio66205.updateTrackInfoLayout(this.owner);
        this.owner.showingTrackInfo = true;
        Audio66205.refreshTrackInfoDialog(this.owner);
        this.owner.showDialog(2);
    }
}
