/*
 * Stores the bound cache service in Audio66143, sets resumeOnBind while the connection is up and
 * asks the service for this activity's cache file.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
	final Audio66143 activity;
	
	CacheServiceConnection4(Audio66143 audio) {
		activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder bind) {
		// The binder must be a ServiceBinder, or the cast fails.
		activity.cacheService = (AudioCacheService)((ServiceBinder)bind).getService();
		activity.resumeOnBind = true;
		activity.cacheService.requestCache("Audio66143_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		activity.resumeOnBind = false;
	}
}
