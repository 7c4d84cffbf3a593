/*
 * A broadcast receiver that keeps an activity reference; onReceive only copies that reference into
 * a local.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66207$AudioCacheServiceReceiver extends BroadcastReceiver {
Audio66207 activity;
@Override public void onReceive(Context context, Intent intent) {
final Audio66207 activity = this.activity; 
}
}
