/*
 * Shows dialog 2 for an item without any metadata lookup: closes dialog 3, clears the pending item
 * and task, fills only the title and URI, and blanks the rest.
 */
package fr.lornelio.musicinstrumentalmp3;

final class TrackInfoReadyRunnable implements Runnable {

    final AudioItem item;
    final Audio66146 activity;

    TrackInfoReadyRunnable(Audio66146 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio66146.clearTrackInfoItem(activity);
        // Cleared up front here, whereas the metadata callbacks clear the task only just before
        // showDialog(2).
        Audio66146.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUri();
        Audio66146.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
