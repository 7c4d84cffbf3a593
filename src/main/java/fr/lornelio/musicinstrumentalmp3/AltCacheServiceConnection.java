/*
 * Hands the bound cache service to the Audio66148 activity, marks it bound, and asks the service
 * for this activity's own cache file.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {
	final Audio66148 activity;

	AltCacheServiceConnection(final Audio66148 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		// The cast requires the binder to be a ServiceBinder wrapping an AudioCacheService; any
		// other binder throws ClassCastException here.
		this.activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.activity.cacheServiceBound = true;
		// This call must come after the field is assigned, because it goes through the activity's
		// stored reference.
		this.activity.cacheService.requestCache("Audio66148_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Losing the service resets the bound flag.
		this.activity.cacheServiceBound = false;
	}
}
