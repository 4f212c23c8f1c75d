/*
 * Listens for telephony call-state changes and forwards each one as a message code to a new
 * TotalReceiver.TotalHandler. Ringing sends PHONE_RING_MODE with the incoming number set first,
 * off-hook sends CALL_STATE_OFFHOOK and idle sends CALL_STATE_IDLE. setContext has to supply the
 * context before any state arrives, because every handler is built from mContext.
 */
package com.zenrinor.abcflashlight.receivers;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneCallReceiver extends PhoneStateListener {

    private final String TAG = "PhoneCallReceiver";
    private Context mContext;


    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        Log.d(TAG, "onCallStateChanged: " + state);
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d(TAG, "onCallStateChanged: state CALL_STATE_RINGING");
                Log.d(TAG, "onCallStateChanged: state CALL_STATE_RINGING + incomingNumber" + incomingNumber);

                // A new handler is made for each event, and the number is stored on it before
                // sending, so containsContact can read it when the message is handled.
                TotalReceiver.TotalHandler handler = new TotalReceiver.TotalHandler(mContext);
                handler.setIncomingNumber(incomingNumber);
                handler.sendEmptyMessage(TotalReceiver.PHONE_RING_MODE);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d(TAG, "onCallStateChanged: state CALL_STATE_OFFHOOK");
                TotalReceiver.TotalHandler offHookHandler = new TotalReceiver.TotalHandler(mContext);
                offHookHandler.sendEmptyMessage(TotalReceiver.CALL_STATE_OFFHOOK);
                break;

            case TelephonyManager.CALL_STATE_IDLE:
                Log.d(TAG, "onCallStateChanged: state CALL_STATE_IDLE");
                TotalReceiver.TotalHandler idleHandler = new TotalReceiver.TotalHandler(mContext);
                idleHandler.sendEmptyMessage(TotalReceiver.CALL_STATE_IDLE);
                break;

        }

        super.onCallStateChanged(state, incomingNumber);
    }

    /**
     * Supplies the context that every TotalHandler built in onCallStateChanged uses to reach
     * settings, contacts and the flashlight.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }
}
