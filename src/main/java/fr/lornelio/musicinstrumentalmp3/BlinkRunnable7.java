/*
 * Each run flips the current-time label between visible and invisible, so repeated runs make it
 * blink. A null label leaves the flag unchanged.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.view.View;

 final class BlinkRunnable7 implements Runnable {

    final Audio66207 activity;

    BlinkRunnable7(Audio66207 audio66207) {
        activity = audio66207;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.timeShownNext) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.timeShownNext = !activity.timeShownNext;
        }
    }
}
