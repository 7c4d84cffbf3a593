package fr.lornelio.musicinstrumentalmp3;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    final Audio66159 audio;

    BlinkRunnable5(Audio66159 owner) {
        audio = owner;
    }

    @Override
    public final void run() {
        if (audio.blinkView != null) {
            // Applies the current flag, then flips it, so successive runs alternate between
            // VISIBLE and INVISIBLE; without blinkView nothing happens.
            if (audio.blinkVisible)
                audio.blinkView.setVisibility(View.VISIBLE);
            else
                audio.blinkView.setVisibility(View.INVISIBLE);
            boolean nextVisible;
            if (!audio.blinkVisible)
                nextVisible = true;
            else
                nextVisible = false;
            audio.blinkVisible = nextVisible;
            return;
        } else {
            return;
        }
    }
}
