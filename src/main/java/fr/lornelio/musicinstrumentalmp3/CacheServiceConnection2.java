/*
 * Handles the cache service binding: on connect it stores the service, marks it bound and asks it
 * to load the activity's cache file; on disconnect it clears the bound flag and the activity's
 * list adapter.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio66126 activity;

    CacheServiceConnection2(Audio66126 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.cacheBound = true;
        this.activity.cacheService.requestCache("Audio66126_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheBound = false;
        Audio66126.clearListAdapter(this.activity);
    }
}
