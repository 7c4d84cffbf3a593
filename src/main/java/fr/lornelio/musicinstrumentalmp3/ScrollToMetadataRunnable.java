/*
 * Scrolls the given ScrollView vertically to the owner's trackInfoScrollY, with the horizontal
 * offset fixed at 0. The offset is read when the runnable runs, not when it is built.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.widget.ScrollView;

final class ScrollToMetadataRunnable implements Runnable {
    final Audio66205 owner;
    final ScrollView view;

    ScrollToMetadataRunnable(Audio66205 owner, ScrollView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.owner.trackInfoScrollY);
    }
}
