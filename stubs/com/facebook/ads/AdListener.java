/*
 * Stand-in for the ad service: com.facebook.ads.AdListener of Facebook Audience Network, which is
 * not rebuilt here. The callbacks of an ad's load and click.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
