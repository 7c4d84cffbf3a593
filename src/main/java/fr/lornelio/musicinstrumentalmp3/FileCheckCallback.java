package fr.lornelio.musicinstrumentalmp3;

/**
 * Ends a cache delete: a removed file resets the entry and is broadcast as DELETED, a file that
 * stays is broadcast as an error.
 */
final class FileCheckCallback {

    private final AudioCacheService service;
    private final String fromUri;
    private final String filePath;

    FileCheckCallback(AudioCacheService service, String fromUri, String filePath) {
        this.service = service;
        this.fromUri = fromUri;
        this.filePath = filePath;
    }

    void onChecked(boolean deleted) {
        if (deleted) {
            service.setCached(fromUri, false);
            service.setStatus(fromUri, CacheState.READY);
            service.broadcastDeleted(fromUri, filePath);
        } else {
            service.broadcastErrorMessage(fromUri, "Cannot delete " + filePath);
        }
    }
}
