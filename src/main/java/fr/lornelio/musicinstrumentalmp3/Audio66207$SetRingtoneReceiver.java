/*
 * Listens for the ringtone service's set and error broadcasts, matching the incoming action
 * against both names; the activity registers it in onStart and unregisters it in onStop.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66207$SetRingtoneReceiver extends BroadcastReceiver {
final Audio66207 activity;
public Audio66207$SetRingtoneReceiver(Audio66207 activity) {
super();
this.activity = activity;
}
@Override public void onReceive(Context context, Intent intent) {
String action = intent.getAction();
if("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
} else if("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR".equals(action)) {
}
}
}
