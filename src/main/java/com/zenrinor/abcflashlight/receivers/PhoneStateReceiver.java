/*
 * Turns each phone-state broadcast into the static flag below, which other classes read directly.
 * The flag lives only in memory, so it starts false in every new process, even if a call is
 * already in progress.
 */
package com.zenrinor.abcflashlight.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Receives TelephonyManager.ACTION_PHONE_STATE_CHANGED (registered in the manifest) and tracks
 * whether a call is in progress, so SimpleLockerActivity.start does not open the locker during a
 * call.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * True from ringing or off-hook until the phone goes idle again.
     */
    public static boolean mIsUnlockedForCalling = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null or unknown state matches none of the branches below and leaves the flag as it
        // was.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Log.d("PhoneStateReceiver", "onReceive: " + state);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            mIsUnlockedForCalling = true;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            mIsUnlockedForCalling = false;
        }
    }
}
