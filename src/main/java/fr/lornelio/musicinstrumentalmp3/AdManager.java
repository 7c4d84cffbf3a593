/*
 * Keeps up to fourteen ad network instances in static fields and forwards activity start, resume
 * and pause to each one that is not null, in a fixed order from adNetwork1 to adNetwork14.
 * Fallback ads go through requestFallbackAd, which advances a shared index with
 * getNextFallbackNetwork, marks the returned network as owned by this manager and active, then
 * asks it to fill a child view of the given container. resetFallbackIndex rewinds that index.
 * Every field is static, so all AdManager instances and all activities share the same networks and
 * the same fallback position.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.Activity;
import android.view.View;

/**
 * Manages the ad networks in use and controls how to fallback between them.
 */
public final class AdManager implements FallbackController {

    /**
     * isDebug feeds both maxFallbackIndex and the branch test in getNextFallbackNetwork; as a
     * constant false, both take their non-debug result.
     */
    private static final boolean isDebug   = false;

    private static final boolean isTestMode = false;

    /**
     * The network fields start as null, and each lifecycle method checks for null before calling,
     * so a network that was never created is simply skipped.
     */
    private static FirstAdNetwork adNetwork1;

    private static SecondAdNetwork adNetwork2;

    private static int adStatusC = -1;

    private static ThirdAdNetwork adNetwork3;

    private static int adStatusD = -1;

    private static NullAdNetwork1 adNetwork4;

    private static int adStatusE = -1;

    private static FifthAdNetwork adNetwork5;

    private static int adStatusF = -1;

    private static LeadBoltAdNetwork adNetwork6;

    private static int adStatusG = -1;

    private static SeventhAdNetwork adNetwork7;

    private static int adStatusH = 0;

    private static NullAdNetwork4 adNetwork8;

    private static int adStatusI = -1;

    private static NinthAdNetwork adNetwork9;

    private static int adStatusJ = -1;

    private static NullAdNetwork5 adNetwork10;

    private static int adStatusK = -1;

    private static EleventhAdNetwork adNetwork11;

    private static int adStatusL = -1;

    private static NullAdNetwork3 adNetwork12;

    private static int adStatusM = -1;

    private static NullAdNetwork2 adNetwork13;

    private static int adStatusN = -1;

    private static FourteenthAdNetwork adNetwork14;

    private static int adStatusO = -1;

    private static int adStatusP = -1;

    private static int adStatusQ = -1;

    private static int adStatusR = -1;

    private static int adStatusS = -1;

    private static int adStatusT = -1;

    private static int adStatusU = -1;

    private static int adStatusV = -1;

    private static int adStatusW = -1;

    private static int adStatusX = -1;

    private static int adStatusY = -1;

    private static int adStatusZ = -1;

    private static int adBackupA = -1;

    private static int adBackupB = -1;

    private static int adBackupC = -1;

    private static int adBackupD = -1;

    private static boolean adsEnabled = false;

    /**
     * The current index for adNetworksUsed.
     */
    private static int currentFallbackIndex;

    /**
     * The maximum index for adNetworksUsed.
     */
    private static final int maxFallbackIndex = Math.max(isDebug ? 1 : 0, 9);

    /**
     * Called when an activity is starting.
     * @param activity
     *            The current activity.
     */
    static void onActivityStart(Activity activity) {
        // Calls onStart on the networks in slot order; a network created later, such as adNetwork6
        // in getNextFallbackNetwork, only gets this call from the next activity start onward.
        if (adNetwork1 != null) {
            adNetwork1.onStart(activity);
        }

        if (adNetwork2 != null) {
            adNetwork2.onStart(activity);
        }

        if (adNetwork3 != null) {
            adNetwork3.onStart(activity);
        }

        if (adNetwork4 != null) {
            adNetwork4.onStart(activity);
        }

        if (adNetwork5 != null) {
            adNetwork5.onStart(activity);
        }

        if (adNetwork6 != null) {
            adNetwork6.onStart(activity);
        }

        if (adNetwork7 != null) {
            adNetwork7.onStart(activity);
        }

        if (adNetwork8 != null) {
            adNetwork8.onStart(activity);
        }

        if (adNetwork9 != null) {
            adNetwork9.onStart(activity);
        }

        if (adNetwork10 != null) {
            adNetwork10.onStart(activity);
        }

        if (adNetwork11 != null) {
            adNetwork11.onStart(activity);
        }

        if (adNetwork12 != null) {
            adNetwork12.onStart(activity);
        }

        if (adNetwork13 != null) {
            adNetwork13.onStart(activity);
        }

        if (adNetwork14 != null) {
            adNetwork14.onStart(activity);
        }
    }

    /**
     * Each block only copies a non-null field into a local variable; no method is called and no
     * field is changed.
     */
    static void checkAdNetworks() {
        if (adNetwork1 != null) {
            FirstAdNetwork network = adNetwork1;
        }

        if (adNetwork2 != null) {
            SecondAdNetwork network = adNetwork2;
        }

        if (adNetwork3 != null) {
            ThirdAdNetwork network = adNetwork3;
        }

        if (adNetwork4 != null) {
            NullAdNetwork1 network = adNetwork4;
        }

        if (adNetwork5 != null) {
            FifthAdNetwork network = adNetwork5;
        }

        if (adNetwork6 != null) {
            LeadBoltAdNetwork network = adNetwork6;
        }

        if (adNetwork7 != null) {
            SeventhAdNetwork network = adNetwork7;
        }

        if (adNetwork8 != null) {
            NullAdNetwork4 network = adNetwork8;
        }

        if (adNetwork9 != null) {
            NinthAdNetwork network = adNetwork9;
        }

        if (adNetwork10 != null) {
            NullAdNetwork5 network = adNetwork10;
        }

        if (adNetwork11 != null) {
            EleventhAdNetwork network = adNetwork11;
        }

        if (adNetwork12 != null) {
            NullAdNetwork3 network = adNetwork12;
        }

        if (adNetwork13 != null) {
            NullAdNetwork2 network = adNetwork13;
        }

        if (adNetwork14 != null) {
            FourteenthAdNetwork network = adNetwork14;
        }
    }

    /**
     * Called when an activity is resuming.
     * @param activity
     *            The current activity. May be null.
     */
    static void onActivityResume(Activity activity) {
        // A null activity is passed on unchanged to each network's onResume; this method does no
        // null check of its own.
        if (adNetwork1 != null) {
            adNetwork1.onResume(activity);
        }

        if (adNetwork2 != null) {
            adNetwork2.onResume(activity);
        }

        if (adNetwork3 != null) {
            adNetwork3.onResume(activity);
        }

        if (adNetwork4 != null) {
            adNetwork4.onResume(activity);
        }

        if (adNetwork5 != null) {
            adNetwork5.onResume(activity);
        }

        if (adNetwork6 != null) {
            adNetwork6.onResume(activity);
        }

        if (adNetwork7 != null) {
            adNetwork7.onResume(activity);
        }

        if (adNetwork8 != null) {
            adNetwork8.onResume(activity);
        }

        if (adNetwork9 != null) {
            adNetwork9.onResume(activity);
        }

        if (adNetwork10 != null) {
            adNetwork10.onResume(activity);
        }

        if (adNetwork11 != null) {
            adNetwork11.onResume(activity);
        }

        if (adNetwork12 != null) {
            adNetwork12.onResume(activity);
        }

        if (adNetwork13 != null) {
            adNetwork13.onResume(activity);
        }

        if (adNetwork14 != null) {
            adNetwork14.onResume(activity);
        }
    }

    /**
     * Like checkAdNetworks, each block only copies a non-null field into a local and calls
     * nothing.
     */
    static void checkAdNetworksAgain() {
        if (adNetwork1 != null) {
            FirstAdNetwork network = adNetwork1;
        }

        if (adNetwork2 != null) {
            SecondAdNetwork network = adNetwork2;
        }

        if (adNetwork3 != null) {
            ThirdAdNetwork network = adNetwork3;
        }

        if (adNetwork4 != null) {
            NullAdNetwork1 network = adNetwork4;
        }

        if (adNetwork5 != null) {
            FifthAdNetwork network = adNetwork5;
        }

        if (adNetwork6 != null) {
            LeadBoltAdNetwork network = adNetwork6;
        }

        if (adNetwork7 != null) {
            SeventhAdNetwork network = adNetwork7;
        }

        if (adNetwork8 != null) {
            NullAdNetwork4 network = adNetwork8;
        }

        if (adNetwork9 != null) {
            NinthAdNetwork network = adNetwork9;
        }

        if (adNetwork10 != null) {
            NullAdNetwork5 network = adNetwork10;
        }

        if (adNetwork11 != null) {
            EleventhAdNetwork network = adNetwork11;
        }

        if (adNetwork12 != null) {
            NullAdNetwork3 network = adNetwork12;
        }

        if (adNetwork13 != null) {
            NullAdNetwork2 network = adNetwork13;
        }

        if (adNetwork14 != null) {
            FourteenthAdNetwork network = adNetwork14;
        }
    }

    /**
     * Called when an activity is pausing.
     * @param activity
     *            The current activity. May be null.
     */
    static void onActivityPause(Activity activity) {
        // Pause is forwarded in the same slot order as start and resume, and a null activity
        // reaches the networks as is.
        if (adNetwork1 != null) {
            adNetwork1.onPause(activity);
        }

        if (adNetwork2 != null) {
            adNetwork2.onPause(activity);
        }

        if (adNetwork3 != null) {
            adNetwork3.onPause(activity);
        }

        if (adNetwork4 != null) {
            adNetwork4.onPause(activity);
        }

        if (adNetwork5 != null) {
            adNetwork5.onPause(activity);
        }

        if (adNetwork6 != null) {
            adNetwork6.onPause(activity);
        }

        if (adNetwork7 != null) {
            adNetwork7.onPause(activity);
        }

        if (adNetwork8 != null) {
            adNetwork8.onPause(activity);
        }

        if (adNetwork9 != null) {
            adNetwork9.onPause(activity);
        }

        if (adNetwork10 != null) {
            adNetwork10.onPause(activity);
        }

        if (adNetwork11 != null) {
            adNetwork11.onPause(activity);
        }

        if (adNetwork12 != null) {
            adNetwork12.onPause(activity);
        }

        if (adNetwork13 != null) {
            adNetwork13.onPause(activity);
        }

        if (adNetwork14 != null) {
            adNetwork14.onPause(activity);
        }
    }

    /**
     * The body is empty, so calling this changes no state.
     */
    static void onAdReset() {
    }

    /**
     * Resets the fallback index back to the start.
     */
    @Override
    public final void resetFallbackIndex() {
        String resetMsg = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
        // After this, the next getNextFallbackNetwork call increments before scanning, so its scan
        // starts at index 1, not 0.
        currentFallbackIndex = 0;
    }

    /**
     * Called to load an ad from the next ad network and put it in the given view.
     */
    @Override
    public final void requestFallbackAd(Activity activity, View fallbackAdContainer) {
        AdNetworkBase adNetwork;
        View adContainer;

        // A null container ends the call before the index advances, so no fallback position is
        // used up.
        if (fallbackAdContainer == null) {
            return;
        }

        // This call always advances the shared index, even when it returns null.
        adNetwork = getNextFallbackNetwork();

        if (adNetwork != null) {
            // The network is tagged with this manager as owner and marked active before any view
            // is looked up, so it stays marked even if no matching view is found below.
            adNetwork.owner = this;
            adNetwork.active = true;
        }

        if (adNetwork != null) {
            // The view is looked up inside the container by the id the network reports; the
            // NullAdNetwork classes report 0 here.
            adContainer = ViewFinder.findView(fallbackAdContainer, adNetwork.getAdViewId());

            // showAdInView runs only when a matching view exists, and its boolean result is
            // ignored.
            if (adContainer != null) {
                adNetwork.showAdInView(activity, adContainer);
            }
        }
    }

    /**
     * Advances the fallback index and gets the next ad network in sequence for a fallback adContainer.
     * @return null if there's no next network to be found - otherwise this returns the instance
     *         to be used for that network.
     */
    private static AdNetworkBase getNextFallbackNetwork() {
        String startMsg = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
        String nextMsg = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);

        // The index moves before the scan, so repeated calls walk forward: from 0 the first call
        // scans 1 to 9, the ninth scans only 9, and from the tenth call on the loop body never
        // runs.
        currentFallbackIndex = currentFallbackIndex + 1;

        AdNetworkBase adNetwork = null;

        // maxFallbackIndex is Math.max(0, 9), which is 9, because isDebug is false; the loop
        // covers every index from the new position up to 9.
        for (int i = currentFallbackIndex; i <= maxFallbackIndex; i++) {
            // This is the only branch that picks a network, and it needs isDebug true and i equal
            // to -1; with isDebug false it never matches, so the method returns null.
            if ((isDebug && (i == -1))) {
                // The LeadBolt instance is created once and kept in adNetwork6, so later calls
                // reuse it and the lifecycle forwards reach it.
                if (adNetwork6 == null) {
                    // If it hasn't been saved before, store it in memory for onActivityResume etc. to use
                    adNetwork6 = new LeadBoltAdNetwork();
                }

                adNetwork = adNetwork6;
                String chosenMsg = "chose LeadBolt, index: " + i;
                break;
            }
        }

        // null means no network was chosen, and requestFallbackAd then does nothing further.
        return adNetwork;
    }

}
