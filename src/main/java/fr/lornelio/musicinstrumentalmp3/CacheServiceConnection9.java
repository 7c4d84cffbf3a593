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
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        // The cache file is named after this activity.
        activity.cacheService.requestCache("Audio66207_cache.dat");
        Audio66207.refreshList();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        // Cache marks are reset and the list redrawn so it stops showing states from the lost
        // service.
        activity.resetCacheStates();
        Audio66207.refreshList();
    }
}
