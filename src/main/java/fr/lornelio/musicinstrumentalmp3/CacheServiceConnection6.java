/*
 * Stores the bound cache service on the Audio66159 owner, marks it bound and asks the service for
 * the cache file. On disconnect it clears the bound flag and the owner's list adapter.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio66159 audio;

    CacheServiceConnection6(Audio66159 owner) {
        audio = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        audio.cacheServiceBound = true;
        // The file name is fixed, so each instance of this owner asks for the same cache data.
        audio.cacheService.requestCache("Audio66159_cache.dat");
        Audio66159 audio1 = audio;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.cacheServiceBound = false;
        Audio66159.clearListAdapter(audio);
        Audio66159 audio1 = audio;
    }
}
