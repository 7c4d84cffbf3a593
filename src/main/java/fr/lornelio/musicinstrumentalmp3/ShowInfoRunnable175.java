/*
 * Removes dialog 3, calls the item and task clearing helpers, then fills each track info field
 * from the item or with an empty string and shows dialog 2.
 */
package fr.lornelio.musicinstrumentalmp3;

/**
 * Shows the info dialog with only the item's title and description, using no metadata.
 */
final class ShowInfoRunnable175 implements Runnable {
    ShowInfoRunnable175(Audio66175 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio66175.clearTrackInfoItem(this.activity);
        // Unlike the metadata callbacks, the task helper runs before the fields are filled, not
        // after.
        Audio66175.clearTrackInfoTask(this.activity);
        // All six fields set here are overwritten, so none keeps an earlier item's value.
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio66175.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }

    private final Audio66175 activity;
    private final AudioItem item;
}
