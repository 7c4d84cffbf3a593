package fr.lornelio.musicinstrumentalmp3;

/**
 * Shows dialog 2 with only the item's title and URL; artist, album, year and stream details are
 * blank.
 */
final class TrackInfoReadyRunnableAlt implements Runnable {
    final AudioItem item;
    final PlayerActivityAlt activity;

    TrackInfoReadyRunnableAlt(PlayerActivityAlt activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first here, as in the loaded, error and cancel paths.
        activity.removeDialog(3);
        PlayerActivityAlt.resetTrackInfo(activity);
        PlayerActivityAlt.prepareTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        PlayerActivityAlt.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
