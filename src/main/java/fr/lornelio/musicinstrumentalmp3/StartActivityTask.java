/*
 * Wraps one startActivity call in a Runnable, so launching the given intent from the given
 * activity can be posted and run later.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity from the given activity.
 */
final class StartActivityTask implements Runnable {
	private final Activity activity;
	private final Intent intent;

	StartActivityTask(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void run() {
		activity.startActivity(intent);
	}
}
