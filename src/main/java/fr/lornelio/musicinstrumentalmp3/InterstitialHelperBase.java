package fr.lornelio.musicinstrumentalmp3;

import android.content.Context;

/**
 * What an interstitial ad holds of the player while it is on screen, read when the ad closes.
 */
final class InterstitialHelperBase {

    /**
     * The context that showed the ad; null when no ad is up.
     */
    static Context adContext;

    /**
     * Set when playback should come back once the ad closes.
     */
    static boolean resumeAfterAd;

    /**
     * Set while the player stays paused because of the ad.
     */
    static boolean audioPaused;

    /**
     * The item the player was paused on for the ad; AudioService resumes it only if still paused
     * on it.
     */
    static AudioItem pendingAudioItem;

    /**
     * Gives playback back once the ad is gone: a later close resumes nothing more.
     */
    static void restorePlayback(Context context) {
        resumeAfterAd = false;
    }
}
