// Stand-in for Google Mobile Ads, written for this project, with only the members the app
// calls. Every load answers "no ad".
package com.google.android.gms.ads;

/**
 * Callbacks of a banner. Both do nothing unless overridden; they run on the main thread.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
