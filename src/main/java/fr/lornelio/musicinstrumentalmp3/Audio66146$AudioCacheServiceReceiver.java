/*
 * Broadcast receiver type that keeps an Audio66146 activity reference in a package-visible field;
 * an incoming broadcast leaves every state untouched.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66146$AudioCacheServiceReceiver extends
        BroadcastReceiver
{

        Audio66146 audioActivity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }

}
