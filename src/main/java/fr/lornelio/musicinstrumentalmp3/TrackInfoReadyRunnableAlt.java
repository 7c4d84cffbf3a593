/*
 * Runs the no-metadata path for Audio66165: removes dialog 3, clears the item being fetched and
 * the task, fills the fields, resets the scroll offset and raises showingTrackInfo before showing
 * dialog 2.
 */
package fr.lornelio.musicinstrumentalmp3;

/**
 * Shows dialog 2 with only the item's title and description; artist, album, year and stream
 * details are blank.
 */
final class TrackInfoReadyRunnableAlt implements Runnable {
    final AudioItem item;
    final Audio66165 activity;

    TrackInfoReadyRunnableAlt(Audio66165 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio66165.clearGettingTrackInfoItem(activity);
        Audio66165.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio66165.resetTrackInfoScrollY(activity);
        // The Audio66165 OK and cancel listeners return this flag to false.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
