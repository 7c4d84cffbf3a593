/*
 * Binds an Audio66185 screen to the audio cache service: connecting stores the service, sets
 * connected and requests that screen's cache file; disconnecting clears connected and calls
 * clearCacheState.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection185 implements ServiceConnection {
    CacheServiceConnection185(Audio66185 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Both casts assume a ServiceBinder wrapping an AudioCacheService; any other binder throws
        // ClassCastException.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.connected = true;
        this.activity.cacheService.requestCache("Audio66185_cache.dat");
        Audio66185.getPlaylistStartIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.connected = false;
        Audio66185.clearCacheState(this.activity);
        Audio66185.getPlaylistStartIndex();
    }

    private final Audio66185 activity;
}
