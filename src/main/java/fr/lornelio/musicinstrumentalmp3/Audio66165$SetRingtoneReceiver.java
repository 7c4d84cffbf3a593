/*
 * Broadcast receiver built around an Audio66165 activity, which registers it in onStart for the
 * ringtone service's RINGTONE_SET and ERROR actions; onReceive compares the action with those
 * names and changes no state.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66165$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio66165 activity;

    public Audio66165$SetRingtoneReceiver(Audio66165 activity) {
        super();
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
