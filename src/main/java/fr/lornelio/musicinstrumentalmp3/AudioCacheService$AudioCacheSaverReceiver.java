/*
 * Handles the cache saver's result broadcasts for the owning AudioCacheService. A result is
 * applied only when its file name matches service.savingFileName. It then re-broadcasts the
 * outcome and clears saving and savingFileName. SAVED, CANCELLED and ERROR all count as the end of
 * the save, so whichever arrives, a cache file queued by requestCache in pendingFileName is loaded
 * next. For example, with b.dat pending, an ERROR for a.dat still leads to loadCache("b.dat").
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;
    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("fr.lornelio.musicinstrumentalmp3.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastSaved(fileName);
                service.saving = false;
                service.savingFileName = "";
                // requestCache defers the load until the current save ends, and this is where that
                // deferred load starts.
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    // loadCache clears pendingFileName itself only when it starts a load. Clearing
                    // it here also covers the case where loadCache skipped the name because that
                    // name is already loading.
                    service.pendingFileName = "";
                }
            }
        } else if ("fr.lornelio.musicinstrumentalmp3.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastCancelled(fileName);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else if ("fr.lornelio.musicinstrumentalmp3.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastGenericError();
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
    }
}
