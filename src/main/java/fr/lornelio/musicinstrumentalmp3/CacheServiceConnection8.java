/*
 * Tracks the cache service binding. On connect it stores the service, sets loadingTrackInfo and
 * asks the service to load the fixed cache file named below. On disconnect it clears that flag and
 * resets the owner's cache status, but keeps the service reference.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Audio66205 owner;

    CacheServiceConnection8(Audio66205 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.owner.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.owner.loadingTrackInfo = true;
        this.owner.cacheService.requestCache("Audio66205_cache.dat");
        Audio66205 activity = this.owner;
        Audio66205.getPlaylistId();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.owner.loadingTrackInfo = false;
        Audio66205.resetCacheStatus(this.owner);
        Audio66205 activity = this.owner;
        Audio66205.getPlaylistId();
    }
}
