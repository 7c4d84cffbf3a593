package fr.lornelio.musicinstrumentalmp3;

import android.app.Activity;
import android.view.View;

/**
 * Moves through the ad networks when one has no ad to show.
 */
interface FallbackController {

    /**
     * Starts the next fallback from the first network again.
     */
    void resetFallbackIndex();

    /**
     * Shows an ad from the next network in the given container.
     */
    void requestFallbackAd(Activity activity, View fallbackAdContainer);
}
