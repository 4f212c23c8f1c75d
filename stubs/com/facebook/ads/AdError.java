/*
 * Stand-in for the ad service: com.facebook.ads.AdError of Facebook Audience Network, which is not
 * rebuilt here. Only the "no fill" error the stand-in answers with.
 */
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No Fill");

    private final String mErrorMessage;

    /**
     * errorCode is dropped; the real AdError keeps it.
     */
    public AdError(int errorCode, String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
