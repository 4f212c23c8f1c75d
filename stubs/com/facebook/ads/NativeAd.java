/*
 * Stand-in for the ad service: com.facebook.ads.NativeAd of Facebook Audience Network, which is not
 * rebuilt here. It never holds an ad: loadAd answers on the main looper with AdError.NO_FILL, and
 * the ad's texts and images stay null.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd implements Ad {

    /**
     * An image of the ad, given by its url.
     */
    public static class Image {
        private final String mUrl;

        public Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    private AdListener mAdListener;

    /**
     * Context and placement id are ignored, unlike the real NativeAd.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * No ad service is reachable, so every load ends in "no fill".
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    /**
     * A click on the view is reported to the listener as an ad click.
     */
    public void registerViewForInteraction(View view) {
        // Only clicks are wired here; the real one also tracks impressions.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdListener != null) {
                    mAdListener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    @Override
    public void destroy() {
        mAdListener = null;
    }
}
