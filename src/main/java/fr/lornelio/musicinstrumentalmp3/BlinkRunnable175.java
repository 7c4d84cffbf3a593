/*
 * Toggles the activity's current-time view between visible and invisible on each run, so posting
 * it repeatedly makes the time blink; the timeShownNext flag, shared with the activity, picks the
 * next state.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.view.View;

final class BlinkRunnable175 implements Runnable {
    BlinkRunnable175(Audio66175 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.timeShownNext) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // The flag flips only when the view exists, so a run without a view leaves the next
            // state unchanged.
            this.activity.timeShownNext = !this.activity.timeShownNext;
        }
    }

    final Audio66175 activity;
}
