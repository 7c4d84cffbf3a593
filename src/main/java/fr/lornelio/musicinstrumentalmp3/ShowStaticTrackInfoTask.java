/*
 * Opens track-info dialog 2 using only the item's title and description, after removing loading
 * dialog 3 and clearing the pending item and task. Artist, album, year and stream fields are
 * blanked and scroll reset to the top, so old values can't show.
 */
package fr.lornelio.musicinstrumentalmp3;

final class ShowStaticTrackInfoTask implements Runnable {
    final Audio66122 activity;
    final AudioItem item;

    ShowStaticTrackInfoTask(Audio66122 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoItem = null;
        this.activity.currentTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
