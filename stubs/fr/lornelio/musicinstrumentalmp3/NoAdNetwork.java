/*
 * Stand-in base of the ad-network wrappers whose ad SDKs are not part of this build. It never shows
 * an ad: every show method returns false and both view ids are 0.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

abstract class NoAdNetwork extends AdNetworkBase {

    @Override
    protected final boolean canShowAd() {
        return false;
    }

    @Override
    public final boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected final boolean showAdInView(Activity activity, View containerView) {
        return false;
    }

    @Override
    public final boolean showAdInGroup(Activity activity, ViewGroup parent, AdPlacement target) {
        return false;
    }

    @Override
    protected final int getAdViewId() {
        return 0;
    }

    @Override
    protected final int getAdContainerId() {
        return 0;
    }
}
