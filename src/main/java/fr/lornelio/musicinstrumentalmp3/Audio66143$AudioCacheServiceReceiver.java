/*
 * Broadcast receiver that holds an activity reference in its field and ignores every intent it
 * receives.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66143$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio66143 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
