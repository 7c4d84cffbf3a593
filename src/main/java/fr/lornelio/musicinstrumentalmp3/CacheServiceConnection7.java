/*
 * Tracks the binding to the audio cache service. On connect it stores the service, sets cacheFlag
 * and asks for the cache file; on disconnect it clears cacheFlag and the playlist load task.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {

    final Audio66165 activity;

    CacheServiceConnection7(Audio66165 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioCacheService = (AudioCacheService) binder.getService();
        activity.cacheFlag = true;

        // The file name is fixed, so each connect requests the same cache file.
        activity.audioCacheService.requestCache("Audio66165_cache.dat");

        Audio66165.isVerboseCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheFlag = false;
        Audio66165.clearPlaylistLoadTask(activity);
        Audio66165.isVerboseCache();
    }
}
