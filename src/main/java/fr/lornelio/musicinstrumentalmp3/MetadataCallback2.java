/*
 * Receives loaded metadata for one item, closes progress dialog 3, fills the owner's track-info
 * fields and shows dialog 2.
 */
package fr.lornelio.musicinstrumentalmp3;

final class MetadataCallback2 implements MetadataCallback {
    final Audio66148 audio;
    final AudioItem item;

    MetadataCallback2(Audio66148 owner, AudioItem audioItem) {
        audio = owner;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(MetadataResult streammetadata) {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // Null metadata still opens the dialog, with blank artist, album and year but the item's
        // own title and description.
        if (streammetadata != null) {
            audio.trackInfoArtist = streammetadata.getArtist();
            audio.trackInfoAlbum = streammetadata.getAlbum();
            audio.trackInfoYear = streammetadata.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Cleared before showDialog so the finished load is not cancelled later by the cancel
        // listener.
        audio.loadTask = null;
        audio.showDialog(2);
    }
}
