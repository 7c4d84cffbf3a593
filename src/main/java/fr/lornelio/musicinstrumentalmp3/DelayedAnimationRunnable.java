/*
 * Starts an animation on a view when run, holding the view only weakly so that a waiting runnable
 * does not keep it alive.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationRunnable implements Runnable {

    /** The view to animate */
    private final WeakReference viewRef;

    /** The animation to run, or null if not required */
    private final Animation animation;

    public DelayedAnimationRunnable(View viewToAnimate, Animation animationToRun) {
        // A weak reference lets the view be garbage collected while this runnable waits; run then
        // finds null and does nothing.
        this.viewRef = new WeakReference(viewToAnimate);
        this.animation = animationToRun;
    }

    @Override
    public final void run() {
        View viewToAnimate = (View) viewRef.get();
        Animation animationToRun = this.animation;

        if ((viewToAnimate != null) && (animationToRun != null)) {
            // Only GONE views are skipped; INVISIBLE views still get the animation.
            if (viewToAnimate.getVisibility() != View.GONE) {
                // Run the animation
                viewToAnimate.startAnimation(animationToRun);
            }
        }
    }
}
