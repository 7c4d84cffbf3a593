package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receive broadcast messages from SetRingtoneService:

public class Audio66145$SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * Set by the constructor. onStart registers this receiver for RINGTONE_SET and ERROR, and
     * onStop unregisters it.
     */
    final Audio66145                activity;                           // the list player this receiver belongs to
    public Audio66145$SetRingtoneReceiver(Audio66145 act)
    {
        super();
        activity = act;
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Neither the ringtone-set nor the error broadcast is shown to the user
    }
}
