/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY with x at 0. The offset is
 * read when the runnable runs, not when it is built.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.ScrollView;

 final class ScrollToPositionRunnable3 implements Runnable {

    final Audio66207 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Audio66207 audio66207, ScrollView scrollView) {
        activity = audio66207;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
