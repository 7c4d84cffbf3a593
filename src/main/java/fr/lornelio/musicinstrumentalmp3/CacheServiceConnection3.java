/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks the cache
 * available and asks the service for the cache under a fixed file name; on disconnect it clears
 * the availability flag and the current task.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio66132 activity;

    CacheServiceConnection3(Audio66132 audio66132) {
        this.activity = audio66132;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // cacheService itself is not cleared here, so code must check cacheAvailable rather than
        // cacheService for null.
        this.activity.cacheAvailable = false;
        this.activity.currentTask = null;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder, or this cast throws.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheAvailable = true;
        this.activity.cacheService.requestCache("Audio66132_cache.dat");
    }
}
