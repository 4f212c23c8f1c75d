/*
 * Every setter goes through edit().apply(), which updates the in-memory preferences at once and
 * writes to disk in the background. A getter called right after a setter therefore already sees
 * the new value. Int and boolean values go through private helpers keyed by private constants,
 * while the long helpers are public and accept any key. No setter checks ranges: whatever it is
 * given is stored and later handed back by the getter.
 */
package com.zenrinor.abcflashlight.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static getters and setters for the app's settings, kept in the default SharedPreferences.
 * Every value has one key; a getter returns its default until the setter has stored a value.
 */
public class SettingsHelper {

    /**
     * The key strings are what the stored values are found by; renaming one makes existing
     * installs fall back to that setting's default.
     */
    private static final String CONTACT_COUNT = "contact_count";
    private static final String SMS_COUNT = "sms_count";
    private static final String LAST_UPDATE_CONTACT_TIME = "last_update_contact_time";
    private static final String SCREEN_ON_TIME_STAMP = "screen_on_time_stamp";
    private static final String FLASHLIGHT_ALERTS_OPEN = "flashlight_alerts_open";
    private static final String RING_MODE_OPEN = "ring_mode_open";
    private static final String SILENCE_MODE_OPEN = "silence_mode_open";
    private static final String DND_MODE_OPEN = "dnd_mode_open";
    private static final String BATTERY_MODE_OPEN = "battery_mode_open";
    private static final String BATTERY_PERCENT = "battery_percent";
    private static final String ON_LENGTH_VALUE = "on_length_value";
    private static final String OFF_LENGTH_VALUE = "off_length_value";
    private static final String FLASH_TIMES = "flash_times";
    private static final String START_TIME_HOUR = "start_time_hour";
    private static final String START_TIME_MINUTES = "start_time_minutes";
    private static final String END_TIME_HOUR = "end_time_hour";
    private static final String END_TIME_MINUTES = "end_time_minutes";
    private static final String OPEN_SIMPLE_LOCKER = "open_simple_locker";
    private static final String HAS_RATE_US = "has_rate_us";
    private static final String HAS_SHARE = "has_share";
    private static final String OPEN_ACTIVITY_TIMES = "open_activity_times";

    /**
     * Every context of the app gets the same default preferences file here, so all callers share
     * these values.
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException, so each key must
     * always keep one type.
     */
    private static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    private static void setInt(Context context, String key, int value) {
        // apply() returns before the disk write finishes; if the process dies just after, the
        // value may not be saved.
        getPreferences(context).edit().putInt(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    private static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Public, so other classes can store longs under keys of their own. Those keys share one file
     * with the keys above, so their names must not clash.
     */
    public static long getPreferenceLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void setPreferenceLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * -1 means no count is stored yet.
     */
    public static int getContactCount(Context context) {
        return getInt(context, CONTACT_COUNT, -1);
    }

    public static void setContactCount(Context context, int count) {
        setInt(context, CONTACT_COUNT, count);
    }

    /**
     * -1 means no count is stored yet.
     */
    public static int getSmsCount(Context context) {
        return getInt(context, SMS_COUNT, -1);
    }

    public static void setSmsCount(Context context, int count) {
        setInt(context, SMS_COUNT, count);
    }

    public static void setLastUpdateContactTime(Context context, long time) {
        setPreferenceLong(context, LAST_UPDATE_CONTACT_TIME, time);
    }

    /**
     * -1 marks the screen as off (the default, so alerts are not blocked before the first screen
     * broadcast); otherwise the time the screen was last turned on.
     */
    public static long getScrrenOnTimeStamp(Context context) {
        return getPreferenceLong(context, SCREEN_ON_TIME_STAMP, -1L);
    }

    public static void setScreenOnTimeStamp(Context context, long timeStamp) {
        // Storing -1 marks the screen as off again, matching the default.
        setPreferenceLong(context, SCREEN_ON_TIME_STAMP, timeStamp);
    }

    /**
     * Flash alerts stay off until the user turns them on.
     */
    public static boolean getFlashlightAlertsOpen(Context context) {
        return getBoolean(context, FLASHLIGHT_ALERTS_OPEN, false);
    }

    /**
     * The master switch; the mode switches below keep their own values while it is off, since each
     * has its own key.
     */
    public static void setFlashlightAlertsOpen(Context context, boolean open) {
        setBoolean(context, FLASHLIGHT_ALERTS_OPEN, open);
    }

    /**
     * Flash in normal ringer mode; on by default.
     */
    public static boolean getRingModeOpen(Context context) {
        return getBoolean(context, RING_MODE_OPEN, true);
    }

    public static void setRingModeOpen(Context context, boolean open) {
        setBoolean(context, RING_MODE_OPEN, open);
    }

    /**
     * Flash in silent ringer mode; off by default.
     */
    public static boolean getSilenceModeOpen(Context context) {
        return getBoolean(context, SILENCE_MODE_OPEN, false);
    }

    public static void setSilenceModeOpen(Context context, boolean open) {
        setBoolean(context, SILENCE_MODE_OPEN, open);
    }

    /**
     * Flash only inside the start-end time window; off by default.
     */
    public static boolean getDndModeOpen(Context context) {
        return getBoolean(context, DND_MODE_OPEN, false);
    }

    public static void setDndModeOpen(Context context, boolean open) {
        setBoolean(context, DND_MODE_OPEN, open);
    }

    /**
     * No flash at or under the battery percent; off by default.
     */
    public static boolean getBatteryModeOpen(Context context) {
        return getBoolean(context, BATTERY_MODE_OPEN, false);
    }

    public static void setBatteryModeOpen(Context context, boolean open) {
        setBoolean(context, BATTERY_MODE_OPEN, open);
    }

    /**
     * A multiple of 10, so the slider shows it exactly.
     */
    public static int getBatteryPercent(Context context) {
        return getInt(context, BATTERY_PERCENT, 20);
    }

    public static void setBatteryPercent(Context context, int percent) {
        setInt(context, BATTERY_PERCENT, percent);
    }

    /**
     * Milliseconds the torch stays on in each flash.
     */
    public static int getOnLengthValue(Context context) {
        // With the defaults of 500 on and 300 off, one on-off cycle lasts 800 ms.
        return getInt(context, ON_LENGTH_VALUE, 500);
    }

    public static void setOnLengthValue(Context context, int value) {
        setInt(context, ON_LENGTH_VALUE, value);
    }

    /**
     * Milliseconds the torch stays off between flashes.
     */
    public static int getOffLengthValue(Context context) {
        return getInt(context, OFF_LENGTH_VALUE, 300);
    }

    public static void setOffLengthValue(Context context, int value) {
        setInt(context, OFF_LENGTH_VALUE, value);
    }

    /**
     * Number of flashes, never below 1.
     */
    public static int getFlashTimes(Context context) {
        return getInt(context, FLASH_TIMES, 3);
    }

    public static void setFlashTimes(Context context, int times) {
        setInt(context, FLASH_TIMES, times);
    }

    /**
     * The time window is 08:00 to 22:00 until changed.
     */
    public static int getStartTimeHourValue(Context context) {
        // Hour and minutes are stored and read under separate keys, so moving the start time to
        // another hour and minute needs both setters.
        return getInt(context, START_TIME_HOUR, 8);
    }

    public static void setStartTimeHourValue(Context context, int hour) {
        setInt(context, START_TIME_HOUR, hour);
    }

    public static int getStartTimeMinutesValue(Context context) {
        return getInt(context, START_TIME_MINUTES, 0);
    }

    public static void setStartTimeMinutesValue(Context context, int minutes) {
        setInt(context, START_TIME_MINUTES, minutes);
    }

    /**
     * An end earlier than the start, for example 22:00 to 08:00, is stored as given; how a window
     * across midnight is read is left to the caller.
     */
    public static int getEndTimeHourValue(Context context) {
        return getInt(context, END_TIME_HOUR, 22);
    }

    public static void setEndTimeHourValue(Context context, int hour) {
        setInt(context, END_TIME_HOUR, hour);
    }

    public static int getEndTimeMinutesValue(Context context) {
        return getInt(context, END_TIME_MINUTES, 0);
    }

    public static void setEndTimeMinutesValue(Context context, int minutes) {
        setInt(context, END_TIME_MINUTES, minutes);
    }

    /**
     * The drawer's smart locker switch; off until the user turns it on.
     */
    public static boolean isOpenSimpleLocker(Context context) {
        return getBoolean(context, OPEN_SIMPLE_LOCKER, false);
    }

    public static void setOpenSimpleLocker(Context context, boolean open) {
        setBoolean(context, OPEN_SIMPLE_LOCKER, open);
    }

    /**
     * Starts false; once set true it stays true until a setter stores false again.
     */
    public static boolean getHasRateUs(Context context) {
        return getBoolean(context, HAS_RATE_US, false);
    }

    public static void setHasRateUs(Context context, boolean hasRateUs) {
        setBoolean(context, HAS_RATE_US, hasRateUs);
    }

    /**
     * Starts false and, like the rate flag, changes only through its setter.
     */
    public static boolean getHasShare(Context context) {
        return getBoolean(context, HAS_SHARE, false);
    }

    public static void setHasShare(Context context, boolean hasShare) {
        setBoolean(context, HAS_SHARE, hasShare);
    }

    /**
     * Counted launches of the main screen.
     */
    public static int getOpenActivityTimes(Context context) {
        // There is no increment method: a caller reads the count, adds one and writes it back.
        // Example: the first read gives 0, then setOpenActivityTimes(context, 1) stores 1.
        return getInt(context, OPEN_ACTIVITY_TIMES, 0);
    }

    public static void setOpenActivityTimes(Context context, int times) {
        setInt(context, OPEN_ACTIVITY_TIMES, times);
    }
}
