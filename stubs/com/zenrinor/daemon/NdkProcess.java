/*
 * Stand-in for NdkProcess of com.zenrinor.daemon, the maker's keep-alive library, which no
 * registry serves. The library's branch below Lollipop keeps the service alive from a native
 * process; no native code can be built here, so this stand-in keeps the service coming back with
 * a repeating AlarmManager alarm that starts it again (starting a running service only delivers
 * onStartCommand).
 */
package com.zenrinor.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class NdkProcess {

    private static final long INTERVAL = 60 * 1000L;

    /**
     * The context must be the service to keep alive: the alarm starts its class.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, context.getClass());
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, pendingIntent);
    }
}
