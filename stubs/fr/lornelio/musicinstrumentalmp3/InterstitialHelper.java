/*
 * Stand-in for the app's interstitial-ad helper over Google Mobile Ads, whose SDK is not part of
 * this build: it would hold the current interstitial and load the next one, with an
 * InterstitialListener as the ad's listener. Here it loads nothing and never shows an ad, so
 * currentAd stays null and the listener's callbacks never come.
 */
package fr.lornelio.musicinstrumentalmp3;

final class InterstitialHelper {

    /**
     * The interstitial in hand; null when none is loaded.
     */
    Object currentAd;

    void loadNextAd() {
    }

    void onAdStateChanged() {
    }

    void onAdDismissed() {
    }
}
