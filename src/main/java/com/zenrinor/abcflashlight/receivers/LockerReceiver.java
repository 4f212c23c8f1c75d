/*
 * Bridges system broadcasts to a lock screen through LockerReceiverCallback. Creating the object
 * is enough to start it, because the constructor both registers the receiver and pushes a first
 * time and date. onReceive then routes each action to the matching callback method. The owner ends
 * delivery by calling unregisterLockerReceiver with the context used at construction.
 */
package com.zenrinor.abcflashlight.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Registers itself on creation and feeds the lock screen: the time ("HH:mm") and date at once and
 * on every time change, the battery intent, and home presses.
 */
public class LockerReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    /**
     * Must be non-null, since the constructor calls it before returning.
     */
    private LockerReceiverCallback mCallback;

    public LockerReceiver(Context context, LockerReceiverCallback callback) {
        mCallback = callback;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the last
        // battery intent to onReceive right away, without waiting for a change.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(this, filter);
        sendTimeAndDate();
    }

    /**
     * For example "09:05" and "Monday, March 4".
     */
    private void sendTimeAndDate() {
        Date now = new Date();
        // Formatters are made on each call with the current default locale, so after a locale
        // change the next update uses the new one.
        mCallback.receiveTime(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now));
        mCallback.receiveDate(new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(now));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            mCallback.receiveBatteryData(intent);
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            // Recents and other dialogs close the system dialogs too; only home counts.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
                mCallback.receiveHomeClick();
            }
        } else {
            // All other registered actions (minute tick, time, timezone or date change) reformat
            // both strings. The tick arrives once a minute, so the clock never lags by more than a
            // minute.
            sendTimeAndDate();
        }
    }

    /**
     * Must use a context the receiver was registered on; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    public void unregisterLockerReceiver(Context context) {
        context.unregisterReceiver(this);
    }
}
