/*
 * Fills the activity's track-info fields from a loaded metadata result and the playlist item, then
 * swaps dialog 3 for dialog 2. A null result leaves artist, album and year blank while the title
 * and description still come from the item.
 */
package fr.lornelio.musicinstrumentalmp3;

final class MetadataLoadCallback implements MetadataCallback {
    final Audio66132 activity;
    final AudioItem item;

    MetadataLoadCallback(Audio66132 audio66132, AudioItem audioItem) {
        this.activity = audio66132;
        this.item = audioItem;
    }

    @Override // fr.lornelio.musicinstrumentalmp3.MetadataCallback
    public final void onMetadataLoaded(MetadataResult metadataResult) {
        // Dialog 3 is removed and gettingTrackInfo cleared first, before any field is written.
        this.activity.removeDialog(3);
        this.activity.gettingTrackInfo = null;
        this.activity.trackTitle = this.item.getTitle();
        if (metadataResult != null) {
            this.activity.trackArtist = metadataResult.getArtist();
            this.activity.trackAlbum = metadataResult.getAlbum();
            this.activity.trackYear = metadataResult.getYear();
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        // Shoutcast details are always blank on this path, since a MetadataResult carries none.
        this.activity.trackShoutcast = "";
        this.activity.trackDescription = this.item.getDescription();
        // scrollY is reset so the new dialog opens scrolled to the top.
        this.activity.scrollY = 0;
        // Same order as the stream callbacks: fields, scrollY, flag, loadTask, then dialog 2.
        this.activity.showingTrackInfo = true;
        this.activity.loadTask = null;
        this.activity.showDialog(2);
    }
}
