/*
 * Fills the activity's track info fields from tag metadata, then shows dialog 2; dialog 3 is
 * removed and clearTrackInfoItem called first, clearTrackInfoTask only after the fields and flag
 * are set.
 */
package fr.lornelio.musicinstrumentalmp3;

final class TrackInfoCallback175 implements MetadataCallback {
    TrackInfoCallback175(Audio66175 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MetadataResult metadata) {
        this.activity.removeDialog(3);
        Audio66175.clearTrackInfoItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // Null metadata gives blank tag fields. Title and description always come from the item.
        if (metadata != null) {
            // Getter results are copied as returned; a null from one is not turned into an empty
            // string.
            this.activity.trackInfoArtist = metadata.getArtist();
            this.activity.trackInfoAlbum = metadata.getAlbum();
            this.activity.trackInfoYear = metadata.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        // The stream status field is always emptied for this kind of result.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio66175.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        Audio66175.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
    }

    private final Audio66175 activity;
    private final AudioItem item;
}
