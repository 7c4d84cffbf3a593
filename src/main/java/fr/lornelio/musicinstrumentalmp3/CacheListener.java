package fr.lornelio.musicinstrumentalmp3;

/**
 * Told by the cache map of every state change; the service broadcasts it.
 */
final class CacheListener {

    private final AudioCacheService service;

    CacheListener(AudioCacheService service) {
        this.service = service;
    }

    void onStatusChanged(String fromUri, CacheState status) {
        service.broadcastStatus(fromUri, status);
    }
}
