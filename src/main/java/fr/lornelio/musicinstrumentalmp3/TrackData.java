package fr.lornelio.musicinstrumentalmp3;

import java.util.ArrayList;
import java.util.List;

final class TrackData {

    /**
     * The owning parser.
     */
    final PlaylistParser parent;

    /**
     * The track title.
     */
    String title;

    /**
     * The track artist.
     */
    String artist;

    /**
     * The track album name.
     */
    String album;

    /**
     * The track genre.
     */
    String genre;

    /**
     * The list of tracks.
     */
    List tracks;

    /**
     * Text fields start as empty strings and tracks as an empty list, so none is null after
     * construction.
     */
    private TrackData(PlaylistParser parentPlaylist) {
        parent = parentPlaylist;

        title = "";
        artist = "";
        album = "";
        genre = "";
        tracks = new ArrayList();
    }

    /**
     * The byte argument only gives the package a distinct constructor.
     */
    TrackData(PlaylistParser parentPlaylist, byte unused) {
        this(parentPlaylist);
    }

}
