/*
 * Receives tag metadata for one item, closes loading dialog 3, fills the activity's track-info
 * fields and opens dialog 2.
 */
package fr.lornelio.musicinstrumentalmp3;

final class TrackInfoCallback implements MetadataCallback {
    final Audio66122 activity;
    final AudioItem item;

    TrackInfoCallback(Audio66122 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MetadataResult mediaInfo) {
        this.activity.removeDialog(3);
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year blank, while title and description always
        // come from the item rather than the metadata.
        if (mediaInfo != null) {
            this.activity.trackInfoArtist = mediaInfo.getArtist();
            this.activity.trackInfoAlbum = mediaInfo.getAlbum();
            this.activity.trackInfoYear = mediaInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Reset to 0 so the dialog opens at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // Cleared once every field is set, which marks the load as finished before the dialog
        // opens.
        this.activity.currentTask = null;
        this.activity.showDialog(2);
    }
}
