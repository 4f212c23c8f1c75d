package com.zenrinor.abcflashlight.util;

import com.zenrinor.abcflashlight.bean.FacebookNativeAdBean;

/**
 * Called once a native ad has loaded and been wrapped in the bean.
 */
public interface FacebookAdCallback {
    void onNativeAdLoaded(FacebookNativeAdBean facebookNativeAdBean);
}
