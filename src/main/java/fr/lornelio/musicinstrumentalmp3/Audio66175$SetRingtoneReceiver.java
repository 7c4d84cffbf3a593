/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Audio66175, which
 * registers it in onStart and unregisters it in onStop.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66175$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio66175 activity;

    public Audio66175$SetRingtoneReceiver(Audio66175 audio66175) {
        super();
        this.activity = audio66175;
    }

    /**
     * Both recognised actions, and any other action, pass through without effect.
     */
    public void onReceive(Context context, Intent intent) {

        String intentAction = null;
        intentAction = intent.getAction();
        if("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
        } else if("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR".equals(intentAction)) {
        }
    }
}
