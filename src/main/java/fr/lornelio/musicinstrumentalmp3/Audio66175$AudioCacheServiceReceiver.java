/*
 * A BroadcastReceiver that keeps an Audio66175 reference in its activity field and takes no action
 * on any intent it receives.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66175$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Audio66175 activity;
    
    /**
     * Every broadcast is ignored.
     */
    public void onReceive(Context context, Intent intent) {
    }
}
