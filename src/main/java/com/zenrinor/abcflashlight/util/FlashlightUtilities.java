/*
 * Static helpers with no shared state, each taking its context as an argument. They cover row
 * counts from the contacts and SMS inbox providers, and package checks, listing and launching
 * through the package manager. They also read the navigation bar's settings from the framework's
 * own resources and set margins on views.
 */
package com.zenrinor.abcflashlight.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zenrinor.abcflashlight.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers over the contacts and SMS providers, the package manager and view margins.
 */
public class FlashlightUtilities {

    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

    /**
     * Number of rows the contacts provider gives, 0 when it gives no cursor.
     */
    public static int getContactCount(Context context) {
        return getRowCount(context, ContactsContract.Contacts.CONTENT_URI);
    }

    /**
     * Number of messages in the SMS inbox, 0 when the provider gives no cursor.
     */
    public static int getSmsCount(Context context) {
        return getRowCount(context, SMS_INBOX_URI);
    }

    private static int getRowCount(Context context, Uri uri) {
        int count = 0;
        // A null projection asks for all columns, though only the row count is used. The caller
        // must hold the read permission for the uri; a SecurityException from the provider is not
        // caught here.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        try {
            // An unknown package makes this throw NameNotFoundException, and catching it is how
            // the not-installed answer is given.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the device shows an on-screen navigation bar. The framework's
     * config_showNavigationBar decides; without it, a device with no menu key is taken to have one.
     */
    public static boolean hasNavBar(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the framework defines no such resource, and the check below
        // relies on that.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            return resources.getBoolean(id);
        }
        // Fallback example: a device with a hardware menu key is taken to have no navigation bar
        // and gives false.
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * Height in pixels of the navigation bar, 0 when the framework has no such dimen.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Read by name from the android package, so the size is whatever the system defines even
        // when no bar is shown; pair it with hasNavBar.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id != 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Sets the margins in pixels; views whose layout params have no margins are left as they are.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            // Changing the params object in place does not trigger a new layout by itself, so
            // requestLayout is needed for the margins to show.
            view.requestLayout();
        }
    }

    /**
     * Opens the launch activity of the package; does nothing when it has none.
     */
    public static void startActivityByPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK is needed when the context is not an activity, for example a service or the
            // application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Installed apps that have a launch activity, in the package manager's order.
     */
    public static List<AppInfo> getAllAppInfos(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<AppInfo> appInfos = new ArrayList<>();
        // Flags 0 ask for no extra package details. A label and an icon are then loaded for every
        // launchable package, so the cost grows with the number of installed apps.
        for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
            // Packages with no launcher entry are skipped, so the list holds only apps the user
            // could open.
            if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) == null) {
                continue;
            }
            AppInfo appInfo = new AppInfo();
            // loadLabel falls back to the package name when the app has no label of its own.
            appInfo.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            appInfo.packageName = packageInfo.packageName;
            appInfo.versionName = packageInfo.versionName;
            appInfo.versionCode = packageInfo.versionCode;
            appInfo.appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
            appInfos.add(appInfo);
        }
        return appInfos;
    }
}
