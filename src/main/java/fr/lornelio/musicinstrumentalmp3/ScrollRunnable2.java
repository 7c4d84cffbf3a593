/*
 * Scrolls the given ScrollView to x 0 and to the activity's trackInfoScrollY, read when the
 * runnable runs rather than when it is built.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
	final Audio66147 activity;
	final ScrollView scrollView;

	ScrollRunnable2(final Audio66147 activity, final ScrollView scrollView) {
		super();
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
