package fr.lornelio.musicinstrumentalmp3;

/**
 * Shows dialog 2 with only the item's title and description; artist, album, year and stream details are
 * always blank.
 */
final class ShowTrackInfoTask implements Runnable {
    final Audio66148 audio;
    final AudioItem item;

    ShowTrackInfoTask(Audio66148 owner, AudioItem audioItem) {
        audio = owner;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.loadTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
