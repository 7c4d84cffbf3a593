package fr.lornelio.musicinstrumentalmp3;

import android.app.Activity;

/**
 * Runs a launch task for ActivityLauncher. No ad is shown before the launch.
 */
final class LaunchScheduler {
	private LaunchScheduler() {
	}

	static void prepare() {
	}

	static void schedule(Activity activity, StartActivityTask task) {
		task.run();
	}
}
