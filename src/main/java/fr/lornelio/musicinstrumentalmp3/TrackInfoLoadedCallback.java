/*
 * Receives loaded metadata for an item, closes dialog 3, copies the title, artist, album and year
 * into the activity's track info fields, and opens dialog 2.
 */
package fr.lornelio.musicinstrumentalmp3;

final class TrackInfoLoadedCallback implements MetadataCallback {

    final AudioItem item;
    final Audio66146 activity;

    TrackInfoLoadedCallback(Audio66146 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MetadataResult metadata) {
        activity.removeDialog(3);
        Audio66146.clearTrackInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();
        // Null metadata blanks artist, album and year instead of failing; the title still comes
        // from the item.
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
        // This variant shows the item's URI as the description.
        activity.trackInfoDescription = item.getUri();
        Audio66146.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Audio66146.clearTrackInfoTask(activity);
        activity.showDialog(2);
    }
}
