/*
 * Called for every notification posted on the device. It checks whether the posting package is
 * among the user's checked apps, read through FlashlightSettingDao. On a match it sends one
 * APP_NOTIFICATION message through a new TotalReceiver.TotalHandler. The two static helpers let
 * screens test for notification access and send the user to the system page that grants it;
 * onNotificationPosted is only called once that access is on.
 */
package com.zenrinor.abcflashlight.service;

import android.content.Context;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.zenrinor.abcflashlight.model.FlashlightSettingDao;
import com.zenrinor.abcflashlight.receivers.TotalReceiver;

import greendao.App;

import java.util.List;

/**
 * Bound by the system once the user grants notification access. A notification posted by one of
 * the checked apps is passed to TotalReceiver.TotalHandler as APP_NOTIFICATION.
 */
public class NotificationListener extends NotificationListenerService {

    private static final String TAG = "NotificationListener";
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS =
            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        Log.d(TAG, "onNotificationPosted: " + packageName);
        // The checked list is read afresh for each notification, so changes made in the settings
        // apply at once without restarting the service.
        List<App> checkedApps = FlashlightSettingDao.getInstance(getApplicationContext()).getCheckedApps();
        for (App app : checkedApps) {
            if (packageName.equals(app.getPackageName())) {
                TotalReceiver.TotalHandler handler = new TotalReceiver.TotalHandler(getApplicationContext());
                handler.sendEmptyMessage(TotalReceiver.APP_NOTIFICATION);
                // Stops at the first match, so a package listed twice still produces one message.
                break;
            }
        }
    }

    /**
     * Whether the user has granted this app notification access.
     */
    public static boolean hasPermission(Context context) {
        // Compares against the packages that have an enabled notification listener; this app's
        // package appears there once the user turns access on.
        return NotificationManagerCompat.getEnabledListenerPackages(context)
                .contains(context.getPackageName());
    }

    /**
     * Opens the system's notification-access settings.
     */
    public static void requestPermission(Context context) {
        Intent intent = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // NEW_TASK lets this be started from a non-activity context such as a service or the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
