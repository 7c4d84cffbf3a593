/*
 * Connects the Audio66147 activity to the cache service. On connect it stores the service, marks
 * it bound and requests this activity's cache file. On disconnect it clears the bound flag and
 * calls clearCacheState on the activity.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
	final Audio66147 activity;

	CacheServiceConnection5(final Audio66147 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.activity.cacheBound = true;
		// The request comes after the field is assigned, because it goes through the activity's
		// reference.
		this.activity.audioCacheService.requestCache("Audio66147_cache.dat");
		Audio66147.getPlaybackSetting();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// The flag is cleared before clearCacheState runs.
		this.activity.cacheBound = false;
		Audio66147.clearCacheState(this.activity);
		Audio66147.getPlaybackSetting();
	}
}
