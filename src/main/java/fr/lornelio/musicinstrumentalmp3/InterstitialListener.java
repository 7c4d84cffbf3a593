/*
 * Relays interstitial ad events to its InterstitialHelper and, when the ad closes, restores audio
 * playback through static state shared in InterstitialHelperBase.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialListener extends AdListener {

    /**
     * The InterstitialHelper.
     */
    final InterstitialHelper owner;

    InterstitialListener(InterstitialHelper interstitialHelper) {
        this.owner = interstitialHelper;
    }

    @Override
    public final void onAdLoaded() {
        this.owner.onAdStateChanged();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        String errorMsg = "onAdFailedToLoad " + errorCode;
        this.owner.onAdStateChanged();
        // The failed ad is dropped before loadNextAd is called, so a new load follows each failure
        // straight away.
        this.owner.currentAd = null;
        this.owner.loadNextAd();
    }

    @Override
    public final void onAdClosed() {
        this.owner.currentAd = null;
        Context context = InterstitialHelperBase.adContext;
        // Playback is restored only when a context was saved and resumeAfterAd is set; in every
        // case adContext is still cleared below.
        if ((context != null) && InterstitialHelperBase.resumeAfterAd) {
            InterstitialHelperBase.restorePlayback(context);

            // A pending item is sent to AudioService as a play-if-paused intent and then cleared
            // so it is not sent again on the next close; without one, audioPaused is reset
            // instead.
            if (InterstitialHelperBase.pendingAudioItem != null) {
                Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.audio.action.PLAY_IF_PAUSED",
                                           null, context, AudioService.class);

                intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUDIO_ITEM",
                                InterstitialHelperBase.pendingAudioItem);
                context.startService(intent);

                InterstitialHelperBase.pendingAudioItem = null;
            } else {
                InterstitialHelperBase.audioPaused = false;
            }
        }

        InterstitialHelperBase.adContext = null;
        this.owner.onAdDismissed();
    }
}
