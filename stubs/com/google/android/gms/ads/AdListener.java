/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener, which Maven Central does
 * not serve: the callbacks an ad's listener receives, each doing nothing by default. Nothing in
 * this build loads or shows an ad, so nothing calls them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
