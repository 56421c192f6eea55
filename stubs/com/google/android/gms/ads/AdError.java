// Stand-in for Google Mobile Ads, written for this project, with only the members the app
// calls. Every load answers "no ad".
package com.google.android.gms.ads;

/**
 * An error code and message.
 */
public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
