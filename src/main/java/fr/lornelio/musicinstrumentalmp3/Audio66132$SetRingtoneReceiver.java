/*
 * Listens for the success and error broadcasts of SetRingtoneService on behalf of Audio66132,
 * which registers it in onStart and unregisters it in onStop. Both actions are received but leave
 * the screen unchanged.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66132$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio66132 activity;
	public Audio66132$SetRingtoneReceiver(Audio66132 activity)
	{
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// No action needed
		}
		else if ("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR".equals(action))
		{
			// No action needed
		}
	}
}
