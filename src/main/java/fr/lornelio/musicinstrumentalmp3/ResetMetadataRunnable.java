/*
 * Replaces the loading dialog with the track-info dialog using only the playlist item. The title
 * and description come from the item, and artist, album, year and shoutcast are blank.
 */
package fr.lornelio.musicinstrumentalmp3;

final class ResetMetadataRunnable implements Runnable {
    final Audio66132 activity;
    final AudioItem item;

    ResetMetadataRunnable(Audio66132 audio66132, AudioItem audioItem) {
        this.activity = audio66132;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.gettingTrackInfo = null;
        // Unlike the callbacks, loadTask is cleared before the fields are reset, not after the flag
        // is set.
        this.activity.loadTask = null;
        this.activity.trackTitle = this.item.getTitle();
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackShoutcast = "";
        this.activity.trackDescription = this.item.getDescription();
        // scrollY is reset so the dialog opens at the top.
        this.activity.scrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
