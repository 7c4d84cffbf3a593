package fr.lornelio.musicinstrumentalmp3;

/**
 * Builds stream track info: the title plus any current song, and a multi-line status block from the
 * stream metadata.
 */
final class MetadataStreamCallback implements MetadataListener {
    final Audio66159 audio;
    final AudioItem item;

    MetadataStreamCallback(Audio66159 owner, AudioItem item) {
        this.audio = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamInfo streammetadata) {
        audio.removeDialog(3);
        Audio66159.clearTrackInfoItem(audio);
        // Null metadata, or the object returned by StreamInfo.empty() compared by reference,
        // falls back to the bare title with no status block.
        if (streammetadata != null && streammetadata != StreamInfo.empty()) {
            String s = System.getProperty("line.separator");
            // A non-empty song goes under the title after one blank line.
            if (streammetadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // Status 0 reads as offline and any other value as online; each following line fills
            // one format string with listener counts or bitrate.
            audio.trackInfoShoutcast = (new StringBuilder()).append(streammetadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(s).append(audio.getString(R.string.metadata_current_listeners, 
                    Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            )).append(s).append(audio.getString(R.string.metadata_peak_listeners, 
                    Integer.valueOf(streammetadata.getPeakListeners())
            )).append(s).append(audio.getString(R.string.metadata_max_listeners, 
                    Integer.valueOf(streammetadata.getMaxListeners())
            )).append(s).append(audio.getString(R.string.metadata_bitrate, 
                    Integer.valueOf(streammetadata.getBitrate())
            )).toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank for streams.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoGenre = item.getGenre();
        Audio66159.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio66159.clearTrackInfoTask(audio);
        audio.showDialog(2);
    }
}
