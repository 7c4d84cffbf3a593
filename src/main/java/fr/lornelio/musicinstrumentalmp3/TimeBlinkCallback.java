package fr.lornelio.musicinstrumentalmp3;

/**
 * Flips the current-time view on each run, so repeated posting makes it blink.
 */
final class TimeBlinkCallback implements Runnable {
    final Audio66146 activity;

    TimeBlinkCallback(Audio66146 audio66146) {
        this.activity = audio66146;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            if (this.activity.timeShownNext) {
                this.activity.timeCurrentView.setVisibility(0);
            } else {
                // Visibility 4 is INVISIBLE, which keeps the layout from shifting while hidden.
                this.activity.timeCurrentView.setVisibility(4);
            }
            this.activity.timeShownNext = !this.activity.timeShownNext;
        }
    }
}
