/*
 * Receives the cache loader's result broadcasts and applies them to the owning AudioCacheService.
 * Each branch acts only when the broadcast's file name equals service.loadingFileName, so a result
 * for a load that is no longer current is ignored. A LOADED result installs the parceled cache
 * map, reattaches a CacheListener and records the name as the loaded file, while CANCELLED and
 * ERROR only re-broadcast. All three end by clearing loading and loadingFileName, which lets
 * loadCache accept that name again.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("fr.lornelio.musicinstrumentalmp3.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.loadedFileName = fileName;
                // The extra must hold an AudioCacheMap, and the new map replaces the in-memory
                // cache wholesale.
                service.cache = (AudioCacheMap) intent.getParcelableExtra(
                        "fr.lornelio.musicinstrumentalmp3.extra.AUDIO_CACHE");
                if (fileName.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }
                // The map was rebuilt from the intent extra, so a listener tied to this service is
                // attached before anyone is notified.
                service.cache.setListener(new CacheListener(service));
                service.broadcastLoaded(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("fr.lornelio.musicinstrumentalmp3.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("fr.lornelio.musicinstrumentalmp3.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastGenericError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
