/*
 * Each run shows or hides the activity's current-time view according to timeShownNext, then flips
 * that flag, so posting it repeatedly makes the time blink.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Audio66126 activity;

    BlinkRunnable2(Audio66126 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.timeCurrent != null) {
            if (this.activity.timeShownNext) {
                this.activity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
            this.activity.timeShownNext = !this.activity.timeShownNext;
        }
    }
}
