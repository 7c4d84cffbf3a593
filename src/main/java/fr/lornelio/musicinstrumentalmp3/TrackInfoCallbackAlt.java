/*
 * Fills the activity's track-info fields from tag metadata for one item, then swaps loading dialog
 * 3 for track-info dialog 2.
 */
package fr.lornelio.musicinstrumentalmp3;

final class TrackInfoCallbackAlt implements MetadataCallback {
    final Audio66126 activity;
    final AudioItem item;

    TrackInfoCallbackAlt(Audio66126 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MetadataResult mediaInfo) {
        this.activity.removeDialog(3);
        Audio66126.clearTrackInfoItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // Artist, album and year come from the metadata only when it exists, otherwise blank;
        // title and description are always the item's.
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
        // Scroll starts at the top for each new track.
        Audio66126.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        // The task reference is cleared after all fields are filled, just before the dialog opens.
        Audio66126.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
