package fr.lornelio.musicinstrumentalmp3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network in AdManager's list. AdManager passes the activity lifecycle on to it and, for a
 * fallback, sets its owner and shows its ad in the view found by its ad view id.
 */
abstract class AdNetworkBase {

    /**
     * The controller to ask for the next network when this one has no ad.
     */
    FallbackController owner;

    /**
     * Set once AdManager has chosen this network for a fallback container.
     */
    boolean active;

    protected abstract boolean canShowAd();

    public abstract boolean showAd(Activity activity);

    protected abstract boolean showAdInView(Activity activity, View containerView);

    public abstract boolean showAdInGroup(Activity activity, ViewGroup parent, AdPlacement target);

    protected abstract int getAdViewId();

    protected abstract int getAdContainerId();

    /**
     * Lifecycle hooks, called by AdManager for each network it created; a network that keeps no
     * per-activity state leaves them as they are.
     */
    void onStart(Activity activity) {
    }

    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }
}
