/*
 * Same flow as the stream variant but for file metadata: closes dialog 3, clears the pending item,
 * fills title, artist, album and year, then shows dialog 2.
 */
package fr.lornelio.musicinstrumentalmp3;

final class TrackInfoLoadedCallbackAlt2 implements MetadataCallback {
    final AudioItem item;
    final Audio66165 activity;

    TrackInfoLoadedCallbackAlt2(Audio66165 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MetadataResult metadata) {
        activity.removeDialog(3);
        Audio66165.clearGettingTrackInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        // The description comes from the item's description, not its URI.
        activity.trackInfoDescription = item.getDescription();
        Audio66165.resetTrackInfoScrollY(activity);
        // Set true here; the Audio66165 OK and cancel listeners set it back to false.
        activity.showingTrackInfo = true;
        Audio66165.clearTrackInfoTask(activity);
        activity.showDialog(2);
    }
}
