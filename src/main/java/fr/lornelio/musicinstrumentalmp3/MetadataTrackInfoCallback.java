/*
 * Fills Audio66205's track-info fields from tag metadata, then shows dialog 2 after removing
 * dialog 3 and resetting state. Title and genre always come from the item. Artist, album and year
 * come from the metadata, or are blank when it is null. The stream summary is always cleared, so
 * this path never shows listener details.
 */
package fr.lornelio.musicinstrumentalmp3;

final class MetadataTrackInfoCallback implements MetadataListener {
    final AudioItem item;
    final Audio66205 owner;

    MetadataTrackInfoCallback(Audio66205 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(StreamMetadata metadata) {
        this.owner.removeDialog(3);
        Audio66205.resetTrackInfo(this.owner);
        this.owner.trackInfoTitle = this.item.getTitle();
        if (metadata != null) {
            this.owner.trackInfoArtist = metadata.getArtist();
            this.owner.trackInfoAlbum = metadata.getAlbum();
            this.owner.trackInfoYear = metadata.getYear();
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoGenre = this.item.getGenre();
        Audio66205.updateTrackInfoLayout(this.owner);
        this.owner.showingTrackInfo = true;
        Audio66205.refreshTrackInfoDialog(this.owner);
        this.owner.showDialog(2);
    }
}
