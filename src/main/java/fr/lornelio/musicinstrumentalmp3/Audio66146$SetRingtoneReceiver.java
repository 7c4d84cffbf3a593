/*
 * Listens for the two outcomes SetRingtoneService broadcasts, success or error. Audio66146
 * registers it in onStart and unregisters it in onStop, and neither action changes any state here.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66146$SetRingtoneReceiver extends BroadcastReceiver {

        final Audio66146 audioActivity;

        public Audio66146$SetRingtoneReceiver(Audio66146 audioActivity) {
            this.audioActivity = audioActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET"
                    .equals(action)) {
            } else if ("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR"
                    .equals(action)) {

            }
        }
    
}
