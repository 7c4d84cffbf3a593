/*
 * Broadcast receiver bound to the activity through its constructor; onStart registers it for the
 * ringtone service's RINGTONE_SET and ERROR actions, and its onReceive ignores every intent.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66143$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio66143 activity;

  public Audio66143$SetRingtoneReceiver(Audio66143 activity) {
    super();

    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
