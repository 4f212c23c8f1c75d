/*
 * Starts an asynchronous native-ad load and turns the ad SDK's listener events into
 * FacebookAdCallback calls. A successful load is copied into a FacebookNativeAdBean that also
 * keeps the NativeAd, so the caller can register its view and later release it. Each call creates
 * its own NativeAd and listener, so separate loads share no state.
 */
package com.zenrinor.abcflashlight.util;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.zenrinor.abcflashlight.bean.FacebookNativeAdBean;

/**
 * Loads Facebook Audience Network native ads and hands them to a FacebookAdCallback.
 */
public class AdUtil {

    private static final String TAG = "AdUtil";

    /**
     * Placement of the native ad on the smart locker. The real Audience Network id is not part of
     * this source.
     */
    public static final String Ad_SIMPLE_LOCKER = "SIMPLE_LOCKER_NATIVE_AD";

    /**
     * The click and load-error callbacks reach only a FacebookAdCallbackDtail.
     */
    public static void loadNativeAd(Context context, String placementId, final FacebookAdCallback callback) {
        // Final so the anonymous listener can read the loaded ad's texts and images from it in
        // onAdLoaded.
        final NativeAd nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError: " + adError.getErrorMessage());
                // A callback that is only a FacebookAdCallback hears nothing about a failed load;
                // it simply never gets onNativeAdLoaded.
                if (callback instanceof FacebookAdCallbackDtail) {
                    ((FacebookAdCallbackDtail) callback).onNativeAdLoadError();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                FacebookNativeAdBean facebookNativeAdBean = new FacebookNativeAdBean();
                facebookNativeAdBean.title = nativeAd.getAdTitle();
                facebookNativeAdBean.textForAdBody = nativeAd.getAdBody();
                // Only the image urls are kept; fetching the images themselves is left to the
                // callback.
                facebookNativeAdBean.coverImgUrl = nativeAd.getAdCoverImage().getUrl();
                facebookNativeAdBean.iconForAdUrl = nativeAd.getAdIcon().getUrl();
                facebookNativeAdBean.nativeAd = nativeAd;
                callback.onNativeAdLoaded(facebookNativeAdBean);
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (callback instanceof FacebookAdCallbackDtail) {
                    ((FacebookAdCallbackDtail) callback).onNativeAdClick(ad);
                }
            }
        });
        // loadAd returns before the load finishes; results arrive only through the listener set
        // above.
        nativeAd.loadAd();
    }
}
