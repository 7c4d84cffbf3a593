/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY with x fixed at 0, reading that
 * offset when run rather than when built.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.ScrollView;

final class ScrollToRunnable175 implements Runnable {
    ScrollToRunnable175(Audio66175 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
    private final Audio66175 activity;
    private final ScrollView scrollView;
}
