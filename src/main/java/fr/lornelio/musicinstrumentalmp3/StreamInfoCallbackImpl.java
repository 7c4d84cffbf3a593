package fr.lornelio.musicinstrumentalmp3;

/**
 * Fills the track-info fields of Audio66122 from stream info. It removes dialog 3, then shows
 * dialog 2.
 */
final class StreamInfoCallbackImpl implements MetadataListener {

    /**
     * The Audio66122.
     */
    final Audio66122 activity;

    /**
     * The audio item.
     */
    final AudioItem item;

    /**
     * Creates a new StreamInfoCallbackImpl.
     * @param theActivity
     *            The Audio66122.
     * @param audioItem
     *            The audio item.
     */
    StreamInfoCallbackImpl(Audio66122 theActivity, AudioItem audioItem) {
        this.activity = theActivity;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(StreamInfo streamInfo) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;

        // Null and StreamInfo.empty() are handled alike: only the item title is set. The
        // comparison is by reference.
        if ((streamInfo == null) || (streamInfo == StreamInfo.empty())) {
            // There was a problem loading the stream info.
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            final String EOL = System.getProperty("line.separator");

            if (streamInfo.getSongTitle().length() > 0) {
                // For example, "Jazz Radio" and song "Blue" give "Jazz Radio", a blank line, then
                // "Blue".
                activity.trackInfoTitle = item.getTitle() + EOL + EOL + streamInfo.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // A status of 0 shows offline; any other value shows online.
            String statusStr = streamInfo.getStatus() == 0 ? activity.getString(R.string.metadata_status_offline) : activity.getString(R.string.metadata_status_online);

            activity.trackInfoShoutcast = statusStr
                                  + EOL
                                  + activity.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(),
                                                       streamInfo.getUniqueListeners())
                                  + EOL + activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners())
                                  + EOL + activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners())
                                  + EOL + activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        }

        // Artist, album and year are always cleared, and the description always comes from the item's genre.
        // Views are updated before the dialog is shown.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getGenre();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.currentTask = null;
        activity.showDialog(2);
    }
}
