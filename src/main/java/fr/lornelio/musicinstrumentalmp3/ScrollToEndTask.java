/*
 * Restores the track-info scroll view to the saved vertical offset trackInfoScrollY, keeping
 * horizontal offset 0.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.ScrollView;

final class ScrollToEndTask implements Runnable {
    final Audio66122 activity;
    final ScrollView view;

    ScrollToEndTask(Audio66122 activity, ScrollView scrollView) {
        this.activity = activity;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
