/*
 * Scrolls the given ScrollView to the screen's trackInfoScrollY, read when the runnable runs
 * rather than when it was created.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
	final Audio66145 activity;
	final ScrollView scrollView;
	
	ScrollRunnable4(Audio66145 audio, ScrollView view) {
		activity = audio;
		scrollView = view;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
