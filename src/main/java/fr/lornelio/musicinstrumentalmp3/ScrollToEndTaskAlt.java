/*
 * Scrolls the track-info view back to the activity's saved trackInfoScrollY, with the horizontal
 * position held at 0.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.ScrollView;

final class ScrollToEndTaskAlt implements Runnable {
    final Audio66126 activity;
    final ScrollView view;

    ScrollToEndTaskAlt(Audio66126 activity, ScrollView scrollView) {
        this.activity = activity;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
