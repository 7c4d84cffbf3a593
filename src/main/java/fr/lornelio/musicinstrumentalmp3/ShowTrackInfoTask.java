package fr.lornelio.musicinstrumentalmp3;

/**
 * Shows dialog 2 with only the item's title and genre; artist, album, year and stream details are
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
        Audio66148.access$4400(audio);
        Audio66148.access$5100(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoGenre = item.getGenre();
        Audio66148.access$4800(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
