/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY, read when run rather than
 * when built, so the latest saved offset is used.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	final Audio66143 activity;
	final ScrollView scrollView;
	
	ScrollToPositionTask(Audio66143 audio, ScrollView view) {
		activity = audio;
		scrollView = view;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
