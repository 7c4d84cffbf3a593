package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes no action on a broadcast; access$4600 only returns false.
 */
public class Audio66126$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio66126 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      Audio66126 audio = this.activity;
      Audio66126.access$4600();
   }
}
