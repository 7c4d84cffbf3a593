/*
 * Scrolls the given view to the owner's saved trackInfoScrollY offset, keeping horizontal scroll
 * at 0.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {
    final Audio66148 audio;
    final ScrollView scrollView;

    ScrollRunnable3(Audio66148 owner, ScrollView scrollview) {
        audio = owner;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
