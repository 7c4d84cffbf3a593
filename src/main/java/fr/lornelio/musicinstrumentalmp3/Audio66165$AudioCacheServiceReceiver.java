/*
 * Broadcast receiver holding an Audio66165 activity field; each broadcast only calls
 * Audio66165.isVerboseCache and changes no state.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66165$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio66165 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio66165.isVerboseCache();
	}

}
