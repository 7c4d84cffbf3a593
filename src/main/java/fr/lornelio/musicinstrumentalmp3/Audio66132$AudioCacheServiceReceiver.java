/*
 * Receives broadcasts from the audio cache service for the Audio66132 activity; onReceive leaves
 * the activity unchanged.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66132$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio66132 activity;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling here
	}
}
