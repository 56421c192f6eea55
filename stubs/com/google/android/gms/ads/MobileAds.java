// Stand-in for Google Mobile Ads, written for this project, with only the members the app
// calls. Every load answers "no ad".
package com.google.android.gms.ads;

/**
 * Process-wide ad settings.
 */
public class MobileAds {

    /** The last configuration set; no request reads it, since no ad is fetched. */
    private static volatile RequestConfiguration requestConfiguration =
            new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    /**
     * Replaces the configuration used for all later requests.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
