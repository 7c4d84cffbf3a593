package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache service broadcasts; every broadcast it receives is ignored.
 */
public class Audio66145$AudioCacheServiceReceiver extends BroadcastReceiver
{
                    Audio66145                activity;                           // the list player this receiver belongs to
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache service broadcasts need no handling here
    }
}
