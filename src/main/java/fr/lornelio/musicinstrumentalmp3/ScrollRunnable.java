/*
 * Scrolls the given ScrollView to the activity's saved vertical offset, with x always 0.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio66132 activity;
    final ScrollView scrollView;

    ScrollRunnable(Audio66132 audio66132, ScrollView scrollView) {
        this.activity = audio66132;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.scrollY);
    }
}
