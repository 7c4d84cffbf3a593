package fr.lornelio.musicinstrumentalmp3;

/**
 * The audio cache map: entries keyed by the track URI.
 */
interface AudioCacheStore {

    CacheItem getItem(String fromUri);

    /**
     * The directory the cached files are saved in.
     */
    String getPath();

    void setListener(CacheListener listener);

    boolean contains(String fromUri);

    /**
     * True when the entry is marked as having its whole file.
     */
    boolean hasFile(String fromUri);

    CacheState getStatus(String fromUri);

    /**
     * The path recorded for the entry, or "" when none is.
     */
    String getFilePath(String fromUri);

    /**
     * The URI whose entry records filePath, or "".
     */
    String getUrl(String filePath);

    /**
     * The path in the cache directory that a download of fromUri is saved to.
     */
    String getTempPath(String fromUri);

    void setCached(String fromUri, boolean cached);

    void setProgress(String fromUri, int progress);

    void setStatusAndProgress(String fromUri, int progress, CacheState status);

    void setStatus(String fromUri, CacheState status);

    void setFilePath(String fromUri, String filePath);
}
