package fr.lornelio.musicinstrumentalmp3;

import android.app.Activity;

/**
 * The lifecycle hooks every screen calls at each step of its life, in one place for whatever
 * must follow the screens' lifecycle.
 */
final class ActivityTracker {
	private ActivityTracker() {
	}

	static void onCreate(Activity activity) {
	}

	static void onStart(Activity activity) {
	}

	static void onResume(Activity activity) {
	}

	static void onPause(Activity activity) {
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
