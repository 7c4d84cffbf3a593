/*
 * Blinks the activity's current-time view: each run shows or hides it according to timeShownNext,
 * then flips that flag.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.view.View;

final class BlinkRunnable6 implements Runnable {
    final Audio66165 activity;

    BlinkRunnable6(Audio66165 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.timeShownNext) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping after applying makes successive runs alternate visible, invisible, visible.
            activity.timeShownNext = !activity.timeShownNext;
        }
    }
}
