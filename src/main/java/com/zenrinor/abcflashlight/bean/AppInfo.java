/*
 * Mutable holder of public fields for an app's name, package, version name and code, and icon,
 * defaulting to null or zero.
 */
package com.zenrinor.abcflashlight.bean;

import android.graphics.drawable.Drawable;

public class AppInfo {

    public String appName = null;
    public String packageName = null;
    public String versionName = null;
    public int versionCode = 0;
    public Drawable appIcon = null;

}
