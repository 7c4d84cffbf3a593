/*
 * Binds the activity to the audio cache service: on connect it stores the service, sets connected
 * and requests this screen's cache file; on disconnect it clears connected and calls
 * clearListAdapter.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection175 implements ServiceConnection {
    CacheServiceConnection175(Audio66175 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.connected = true;
        this.activity.cacheService.requestCache("Audio66175_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.connected = false;
        Audio66175.clearListAdapter(this.activity);
    }

    private final Audio66175 activity;
}
