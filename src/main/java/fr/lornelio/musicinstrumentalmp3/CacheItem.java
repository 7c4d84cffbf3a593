package fr.lornelio.musicinstrumentalmp3;

/**
 * One entry of the audio cache: the track's URI, the file it is saved to, whether that file holds
 * the whole track, its state and the stored playback position.
 */
final class CacheItem {

    private static final CacheItem EMPTY = new CacheItem("");

    final String url;
    String filePath = "";
    boolean cached;
    CacheState status = CacheState.NONE;
    int progress;

    CacheItem(String url) {
        this.url = url;
    }

    /**
     * The entry returned for a URI that has none.
     */
    static CacheItem empty() {
        return EMPTY;
    }

    CacheState getStatus() {
        return status;
    }

    boolean isCached() {
        return cached;
    }
}
