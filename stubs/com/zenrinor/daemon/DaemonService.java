/*
 * Stand-in for DaemonService of com.zenrinor.daemon, the maker's keep-alive library, which no
 * registry serves. Only the member the app calls is written here.
 */
package com.zenrinor.daemon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class DaemonService {

    private static final int NOTIFICATION_ID = 0x2001;
    private static final String CHANNEL_ID = "daemon_service";

    /**
     * Puts the service in the foreground with a small ongoing notification titled with the app's
     * name. From Android O on, the notification channel is created first.
     */
    public static void setForeground(Service service) {
        CharSequence appName = service.getApplicationInfo().loadLabel(service.getPackageManager());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, appName,
                    NotificationManager.IMPORTANCE_MIN);
            manager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(appName)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
        service.startForeground(NOTIFICATION_ID, notification);
    }
}
