/*
 * Fills the Audio66207 track-info fields for one item from a metadata result, then opens dialog 2
 * after closing dialog 3.
 */
package fr.lornelio.musicinstrumentalmp3;

 final class TrackInfoCallback3 implements MetadataCallback {

    final Audio66207 activity;
    final AudioItem item;

    TrackInfoCallback3(Audio66207 audio66207,
                                          AudioItem audioItem) {
        activity = audio66207;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(MetadataResult result) {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year; a non-null one copies them as given.
        if (result != null) {
            activity.trackInfoArtist = result.getArtist();
            activity.trackInfoAlbum = result.getAlbum();
            activity.trackInfoYear = result.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The stream summary is always empty here, the scroll starts at 0, and infoTask is cleared
        // before showDialog(2).
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
