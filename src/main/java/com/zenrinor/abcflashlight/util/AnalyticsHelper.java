/*
 * Two static sendEvent overloads write the category, the action and an optional label as one
 * info-level log line, and keep nothing between calls.
 */
package com.zenrinor.abcflashlight.util;

import android.util.Log;

/**
 * Stands in for the analytics service, which cannot be had here: every event is written to the
 * log under the tag "AnalyticsHelper" instead of being sent.
 */
public class AnalyticsHelper {

    private static final String TAG = "AnalyticsHelper";

    public static void sendEvent(String category, String action) {
        Log.i(TAG, "event: category=" + category + ", action=" + action);
    }

    /**
     * Example: ("sidebar", "commit", "x") logs "event: category=sidebar, action=commit, label=x".
     */
    public static void sendEvent(String category, String action, String label) {
        Log.i(TAG, "event: category=" + category + ", action=" + action + ", label=" + label);
    }
}
