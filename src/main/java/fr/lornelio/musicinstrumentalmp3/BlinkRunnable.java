package fr.lornelio.musicinstrumentalmp3;

import android.view.View;

/**
 * Each run toggles the current-time view. INVISIBLE keeps its layout space, so the screen does not
 * shift.
 */
final class BlinkRunnable implements Runnable {

    /**
     * The Audio66122.
     */
    final Audio66122 activity;

    /**
     * Creates a new BlinkRunnable.
     * @param theActivity
     *            The Audio66122.
     */
    BlinkRunnable(Audio66122 theActivity) {
        activity = theActivity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView == null) {
            // The View doesn't exist, so there is nothing to blink.
            return;
        } else {
            if (activity.timeShownNext) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // The flag flips after it is applied, so the first run uses the initial value.
            activity.timeShownNext = !activity.timeShownNext;
        }
    }
}
