/*
 * Performs one blink step. It shows or hides indicatorView according to indicatorVisible, then
 * flips the flag, so repeated runs alternate. Example: with the flag true, the view is shown and
 * the flag becomes false. Nothing happens while the view is null.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.view.View;

final class IndicatorBlinkRunnable implements Runnable {
    final Audio66185 owner;

    IndicatorBlinkRunnable(Audio66185 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.indicatorView != null) {
            if (this.owner.indicatorVisible) {
                this.owner.indicatorView.setVisibility(View.VISIBLE);
            } else {
                this.owner.indicatorView.setVisibility(View.INVISIBLE);
            }
            this.owner.indicatorVisible = !this.owner.indicatorVisible;
        }
    }
}
