/*
 * Each run shows or hides the activity's current-time view as its timeShownNext flag says, then
 * flips the flag, so repeated runs make the time blink.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.view.View;

final class TimeBlinkCallback implements Runnable {
    final Audio66146 activity;

    TimeBlinkCallback(Audio66146 audio66146) {
        this.activity = audio66146;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            if (this.activity.timeShownNext) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the layout from shifting while hidden.
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // With no view, the flag is not flipped either.
            this.activity.timeShownNext = !this.activity.timeShownNext;
        }
    }
}
