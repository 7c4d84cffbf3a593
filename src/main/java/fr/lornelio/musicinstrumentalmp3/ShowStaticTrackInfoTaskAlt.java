package fr.lornelio.musicinstrumentalmp3;

/**
 * Shows track info built from the item's title and description alone. Every other field is cleared so
 * nothing from a previous track remains.
 */
final class ShowStaticTrackInfoTaskAlt implements Runnable {
    final Audio66126 activity;
    final AudioItem item;

    ShowStaticTrackInfoTaskAlt(Audio66126 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio66126.clearTrackInfoItem(this.activity);
        Audio66126.clearTrackInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio66126.resetTrackInfoScroll(this.activity);
        // The flag is raised before the dialog appears. The dismiss listeners lower it.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
