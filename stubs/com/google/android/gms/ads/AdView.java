// Stand-in for Google Mobile Ads, written for this project, with only the members the app
// calls. Every load answers "no ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner view that never shows an ad. It can be placed in XML layouts; it draws nothing.
 */
public class AdView extends View {

    private static final int NO_FILL = 3;

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The answer is posted to the main thread, so a listener set right after this call still
     * receives it: onAdFailedToLoad with code 3 (no ad), given to whatever listener is set then.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(NO_FILL, "No ad to show: ads are not served in this build."));
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }
}
