/*
 * Extends the platform broadcast receiver and keeps a package-visible field for the audio list
 * activity, while onReceive leaves each intent unhandled.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes no action on a broadcast.
 */
public class Audio66126$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio66126 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
   }
}
