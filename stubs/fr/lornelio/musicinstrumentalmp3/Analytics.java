// Stand-in for the analytics library the screens start in onCreate; it records nothing.
package fr.lornelio.musicinstrumentalmp3;

import android.app.Activity;

final class Analytics {
	private Analytics() {
	}

	static void init(Activity activity) {
	}
}
