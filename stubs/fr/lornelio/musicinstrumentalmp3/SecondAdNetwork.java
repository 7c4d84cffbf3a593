/*
 * Stand-in for the app's wrapper of the second ad network (slot 2 of AdManager), whose ad SDK is not part of this
 * build. It never shows an ad: every show method returns false and both view ids are 0.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

final class SecondAdNetwork extends AdNetworkBase {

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
