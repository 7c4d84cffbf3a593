package fr.lornelio.musicinstrumentalmp3;

/**
 * Shows only the item's own title and subtitle, with all metadata fields blank.
 */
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
        Audio66132.access$4400(this.activity);
        // Unlike the callbacks, access$5100 runs before the fields are reset, not after the flag
        // is set.
        Audio66132.access$5100(this.activity);
        this.activity.trackTitle = this.item.getTitle();
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackShoutcast = "";
        this.activity.trackSubtitle = this.item.getSubtitle();
        Audio66132.access$4800(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
