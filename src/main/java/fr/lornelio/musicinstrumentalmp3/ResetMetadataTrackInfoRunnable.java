/*
 * Fallback display when no metadata is used. It removes dialog 3, resets and refreshes track-info
 * state, fills only title and genre from the item, blanks the other fields and shows dialog 2.
 * Unlike the metadata callbacks, the refresh runs before the fields are set.
 */
package fr.lornelio.musicinstrumentalmp3;

final class ResetMetadataTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audio66205 owner;

    ResetMetadataTrackInfoRunnable(Audio66205 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audio66205.resetTrackInfo(this.owner);
        Audio66205.refreshTrackInfoDialog(this.owner);
        this.owner.trackInfoTitle = this.item.getTitle();
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoGenre = this.item.getGenre();
        Audio66205.updateTrackInfoLayout(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
