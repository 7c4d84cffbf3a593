/*
 * Stores the bound cache service in Audio66145, sets cacheServiceBound while the connection is up
 * and asks the service for this activity's cache file.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
	final Audio66145 activity;
	
	CacheServiceConnectionAlt(Audio66145 audio) {
		activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder bind) {
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)bind).getService();
		activity.cacheServiceBound = true;
		// The cache is requested after the bound flag is set, with a file name of its own for this
		// activity.
		activity.audioCacheService.requestCache("Audio66145_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		// Here cacheServiceBound is set on connect and cleared on disconnect.
		activity.cacheServiceBound = false;
	}
}
