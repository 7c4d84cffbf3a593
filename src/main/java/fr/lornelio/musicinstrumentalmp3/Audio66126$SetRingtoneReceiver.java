/*
 * Receives the ringtone service's set and error broadcasts for the activity, which registers it in
 * onStart and unregisters it in onStop. onReceive only compares the action with those two names
 * and changes no state.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66126$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio66126 activity;

   public Audio66126$SetRingtoneReceiver(Audio66126 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(!"fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR".equals(action);
      }

   }
}
