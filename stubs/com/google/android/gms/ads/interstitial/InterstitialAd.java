// Stand-in for Google Mobile Ads, written for this project, with only the members the app
// calls. Every load answers "no ad".
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * A full-screen ad. Loading never yields one, so no instance is ever handed out.
 */
public class InterstitialAd {

    private static final int NO_FILL = 3;

    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {
    }

    /**
     * Answers "no ad": callback.onAdFailedToLoad with code 3 is posted to the main thread.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(
                new LoadAdError(NO_FILL, "No ad to show: ads are not served in this build.")));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * There is no content to show, so the callback set at that time hears that showing failed.
     */
    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(NO_FILL, "No ad content to show."));
            }
        });
    }
}
