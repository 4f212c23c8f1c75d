/*
 * Plain holder that AdUtil fills when a native ad finishes loading; its fields are public and set
 * directly.
 */
package com.zenrinor.abcflashlight.bean;

import com.facebook.ads.NativeAd;

/**
 * The texts and image urls of a loaded native ad, with the ad itself for registering the view
 * and releasing it.
 */
public class FacebookNativeAdBean {
    public String title;
    public String textForAdBody;
    public String coverImgUrl;
    public String iconForAdUrl;
    public NativeAd nativeAd;
}
