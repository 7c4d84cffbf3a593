/*
 * Performs one blink step on currentTimeView, using loadingInProgress as the phase. A true flag
 * shows the view, a false one hides it, and the flag is flipped after each run. Nothing happens
 * while the view is null.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.view.View;

final class IndicatorBlinkTask implements Runnable {
    final Audio66205 owner;

    IndicatorBlinkTask(Audio66205 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.currentTimeView != null) {
            if (this.owner.loadingInProgress) {
                this.owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.owner.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.owner.loadingInProgress = !this.owner.loadingInProgress;
        }
    }
}
