// Stand-in for Appodeal (not served). It has no ad to give: initialising starts the interstitial
// load, which reports a failure to the callbacks set by then, on the main thread after the call
// returns; show() does nothing.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    private static InterstitialCallbacks interstitialCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interstitialCallbacks != null) {
                interstitialCallbacks.onInterstitialFailedToLoad();
            }
        });
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void show(Activity activity, int adTypes) {
    }
}
