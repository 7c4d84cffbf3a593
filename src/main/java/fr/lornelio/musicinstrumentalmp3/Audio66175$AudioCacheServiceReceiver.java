package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache-service broadcasts. It holds an activity field but does no work.
 */
public class Audio66175$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Audio66175 activity;
    
    /**
     * Every broadcast only calls access$4600, and its result is not used.
     */
    public void onReceive(Context arg2, Intent arg3) {
        Audio66175.access$4600();
    }
}
