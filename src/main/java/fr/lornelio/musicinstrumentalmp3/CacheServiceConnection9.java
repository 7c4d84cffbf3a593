/*
 * Connects an Audio66207 activity to its AudioCacheService. On connect the service is stored,
 * unusedFlag is set and the named cache file is requested. On disconnect the flag and
 * pendingOperation are cleared.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

 final class CacheServiceConnection9 implements ServiceConnection {

    final Audio66207 activity;

    CacheServiceConnection9(Audio66207 audio66207) {
        activity = audio66207;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.unusedFlag = true;
        // Requested only after the service reference is stored.
        activity.audioCacheService.requestCache("Audio66207_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.unusedFlag = false;
        // Cache marks are reset so the list stops showing states from the lost service.
        activity.pendingOperation = null;
    }
}
