/*
 * Binds the Audio66122 activity to the cache service: on connect it stores the service, sets
 * serviceBound and requests the named cache file; on disconnect it only clears the flag.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    /**
     * The Audio66122 activity.
     */
    final Audio66122 activity;

    /**
     * Creates a new CacheServiceConnection.
     * @param theActivity
     *            The Audio66122.
     */
    CacheServiceConnection(Audio66122 theActivity) {
        activity = theActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder, otherwise this cast throws ClassCastException.
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioCacheService = (AudioCacheService) binder.getService();
        activity.serviceBound = true;
        activity.audioCacheService.requestCache("Audio66122_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The audioCacheService reference is left in place; only the flag tells callers the
        // binding is gone.
        activity.serviceBound = false;
    }
}
