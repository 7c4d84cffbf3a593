/*
 * Restores the Audio66165 track info scroll offset by scrolling the view to x 0 and to the
 * trackInfoScrollY value current at run time.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
    final Audio66165 activity;
    final ScrollView view;

    ScrollToPositionRunnableAlt(Audio66165 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
