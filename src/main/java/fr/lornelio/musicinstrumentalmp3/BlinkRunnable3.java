/*
 * Toggles the visibility of the activity's current-time label on each run, so that repeated runs
 * make it blink; the shared timeShownNext flag decides the next state.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
    final Audio66132 activity;

    BlinkRunnable3(Audio66132 audio66132) {
        this.activity = audio66132;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Does nothing, not even flip the flag, while the label is absent.
        if (this.activity.timeCurrentView != null) {
            if (this.activity.timeShownNext) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the layout from shifting while hidden.
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flips the flag so the next run takes the opposite branch, e.g. VISIBLE, then
            // INVISIBLE, then VISIBLE.
            this.activity.timeShownNext = !this.activity.timeShownNext;
        }
    }
}
