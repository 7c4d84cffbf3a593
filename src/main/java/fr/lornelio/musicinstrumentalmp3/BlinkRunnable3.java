package fr.lornelio.musicinstrumentalmp3;

/**
 * Flips the current-time view on each run, so repeated posting makes it blink.
 */
final class BlinkRunnable3 implements Runnable {
    final Audio66132 activity;

    BlinkRunnable3(Audio66132 audio66132) {
        this.activity = audio66132;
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
            Audio66132 audio66132 = this.activity;
            audio66132.timeShownNext = !this.activity.timeShownNext;
        }
    }
}
