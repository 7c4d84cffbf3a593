package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links Audio66146 to the cache service. serviceStarted mirrors whether it is connected.
 */
final class AudioCacheServiceConnection implements ServiceConnection {
    final Audio66146 activity;

    AudioCacheServiceConnection(Audio66146 audio66146) {
        this.activity = audio66146;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared. audioCacheService keeps its last reference.
        this.activity.serviceStarted = false;
        Audio66146.clearListAdapter(this.activity);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceStarted = true;
        // The cache file name carries the activity class name.
        this.activity.audioCacheService.requestCache("Audio66146_cache.dat");
    }
}
