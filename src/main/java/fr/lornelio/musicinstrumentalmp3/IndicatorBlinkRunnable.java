package fr.lornelio.musicinstrumentalmp3;

/**
 * Each run shows or hides the indicator and then flips the flag, so repeated posting makes it
 * blink.
 */
final class IndicatorBlinkRunnable implements Runnable {
    final Audio66185 owner;

    IndicatorBlinkRunnable(Audio66185 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.indicatorView != null) {
            if (this.owner.indicatorVisible) {
                this.owner.indicatorView.setVisibility(0);
            } else {
                this.owner.indicatorView.setVisibility(4);
            }
            this.owner.indicatorVisible = !this.owner.indicatorVisible;
        }
    }
}
