package fr.lornelio.musicinstrumentalmp3;

final class BlinkRunnable5 implements Runnable {
    final Audio66159 audio;

    BlinkRunnable5(Audio66159 owner) {
        audio = owner;
    }

    @Override
    public final void run() {
        if (audio.blinkView != null) {
            // Applies the current flag, then flips it, so successive runs alternate between
            // VISIBLE (0) and INVISIBLE (4); without blinkView nothing happens.
            if (audio.blinkVisible)
                audio.blinkView.setVisibility(0);
            else
                audio.blinkView.setVisibility(4);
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
