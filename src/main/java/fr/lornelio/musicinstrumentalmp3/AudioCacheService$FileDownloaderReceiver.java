/*
 * Maps FileDownloader progress broadcasts onto per-URI entries of the service's cache and forwards
 * them as AudioCache broadcasts. Every branch first requires a non-empty FROM_URI that the cache
 * already contains, so downloads for URIs unknown to the current cache change nothing. DOWNLOADING
 * and DOWNLOADED update the status and re-broadcast with the target path. DOWNLOADED also marks
 * the entry cached and passes the AUTOPLAY flag on. CANCELLED only records the status, and ERROR
 * records it and reports an error.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("fr.lornelio.musicinstrumentalmp3.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                String toPath = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.TO_PATH");
                service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
                service.broadcastDownloading(fromUri, toPath);
            }
        }
        // This starts a second if chain. Since an action matches at most one string, a DOWNLOADING
        // intent falls through all of its tests.
        if ("fr.lornelio.musicinstrumentalmp3.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                String toPath = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.TO_PATH");
                // Only this branch marks an entry cached; DOWNLOADING, CANCELLED and ERROR change
                // the status alone.
                service.cache.setCached(fromUri, true);
                service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY",
                        false);
                service.broadcastDownloaded(fromUri, toPath, autoplay);
            }
        } else if ("fr.lornelio.musicinstrumentalmp3.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                service.cache.setStatus(fromUri, CacheState.CANCELLED);
            }
        } else if ("fr.lornelio.musicinstrumentalmp3.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                service.cache.setStatus(fromUri, CacheState.ERROR);
                String error = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.ERROR_MESSAGE");
                // A non-empty message goes out through broadcastErrorFile, which carries it in the
                // FILE extra. Otherwise a generic error with an empty FILE extra is sent.
                if (error != null && error.length() > 0) {
                    service.broadcastErrorFile(error);
                } else {
                    service.broadcastGenericError();
                }
            }
        }
    }
}
