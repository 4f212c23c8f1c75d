package com.zenrinor.abcflashlight.util;

import com.facebook.ads.Ad;

/**
 * Adds click and load-failure callbacks to the plain load callback.
 */
public interface FacebookAdCallbackDtail extends FacebookAdCallback {
    void onNativeAdClick(Ad ad);
    void onNativeAdLoadError();
}
