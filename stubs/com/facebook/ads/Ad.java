/*
 * Stand-in for the ad service: com.facebook.ads.Ad of Facebook Audience Network, which is not
 * rebuilt here. Only the member the app calls.
 */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
