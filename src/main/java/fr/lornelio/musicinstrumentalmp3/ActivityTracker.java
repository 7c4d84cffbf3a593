package fr.lornelio.musicinstrumentalmp3;

import android.app.Activity;

/**
 * The lifecycle hooks every screen calls at each step of its life. The ad manager follows the
 * screens' start, resume and pause from here.
 */
final class ActivityTracker {
	private ActivityTracker() {
	}

	static void onCreate(Activity activity) {
	}

	static void onStart(Activity activity) {
		AdManager.onActivityStart(activity);
	}

	static void onResume(Activity activity) {
		AdManager.onActivityResume(activity);
	}

	static void onPause(Activity activity) {
		AdManager.onActivityPause(activity);
	}

	static void onStop(Activity activity) {
	}

	static void onDestroy(Activity activity) {
	}

	static void onRestart() {
	}

	static void onBackPressed(Activity activity) {
	}
}
