/*
 * Receives system broadcasts for battery, screen and outgoing calls, and keeps the battery
 * percent, screen state and an outgoing-call flag in static fields. Nested TotalHandler turns
 * call, SMS and app-notification messages into flashlight actions. onReceive only records state;
 * on screen off it also clears the screen-on timestamp, stops the flash and opens the locker. For
 * an alert, handleMessage first calls checkIfShouldFlash, which applies settings, ringer mode,
 * battery level, a do-not-disturb window and screen-on age. Calls and SMS must also match a
 * checked number before a custom flash pattern starts. Off-hook and idle messages stop the flash
 * unless an outgoing call was flagged, and idle clears that flag.
 */
package com.zenrinor.abcflashlight.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.abcflashlight.SimpleLockerActivity;
import com.zenrinor.abcflashlight.bean.SmsInfo;
import com.zenrinor.abcflashlight.model.FlashlightSettingDao;
import com.zenrinor.abcflashlight.util.AnalyticsHelper;
import com.zenrinor.abcflashlight.util.FlashlightController;
import com.zenrinor.abcflashlight.util.SettingsHelper;
import com.zenrinor.abcflashlight.util.StatsUtil;

import greendao.Contact;
import greendao.Sms;

import java.util.Calendar;
import java.util.List;

public class TotalReceiver extends BroadcastReceiver {

    /**
     * Message codes compared with msg.what in TotalHandler.handleMessage; PhoneCallReceiver sends
     * the ring, off-hook and idle codes.
     */
    public static int PHONE_RING_MODE = 101;
    public static int APP_NOTIFICATION = 102;
    public static int CALL_STATE_OFFHOOK = 103;
    public static int CALL_STATE_IDLE = 104;
    /**
     * Last battery percent from ACTION_BATTERY_CHANGED; it stays 0 until the first such broadcast,
     * and the battery check in checkIfShouldFlash compares it with the user threshold.
     */
    public static int mCurrentBatteryPercent;
    /**
     * Tracks the last screen broadcast: true after ACTION_SCREEN_ON, false after
     * ACTION_SCREEN_OFF.
     */
    public static boolean mScreenOn;
    private static final String TAG = "TotalReceiver";

    /**
     * Set when an outgoing call starts, so the off-hook and idle messages that follow do not
     * switch off the flash; cleared on the next idle message.
     */
    private static boolean mNewOutGoingCall = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        switch (intent.getAction()) {
            case Intent.ACTION_BATTERY_CHANGED:

                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                // Scales the raw level to 0–100 with float math, then truncates; for example level
                // 45 of scale 50 gives 90.
                mCurrentBatteryPercent = (int) ((level * 100f) / scale);
                Log.d(TAG, "onReceive: mCurrentBatteryPercent--->" + mCurrentBatteryPercent);
                break;
            case Intent.ACTION_SCREEN_OFF:

                Log.d(TAG, "onReceive: screen off");
                // -1 marks the screen as off, which makes checkIfShouldFlash skip its screen-on
                // age check.
                SettingsHelper.setScreenOnTimeStamp(context, -1L);

                FlashlightController.getInstance(context).turnOffFlashWhenScreenOff();

                //screen off , open locker screen
                mScreenOn = false;
                // Opens the locker screen on every screen-off broadcast.
                SimpleLockerActivity.start(context);
                break;
            case Intent.ACTION_SCREEN_ON:

                Log.d(TAG, "onReceive: screen on");
                // Records when the screen came on; checkIfShouldFlash refuses to flash once this
                // is more than 5 s old.
                SettingsHelper.setScreenOnTimeStamp(context, System.currentTimeMillis());

                mScreenOn = true;


                break;
            case Intent.ACTION_USER_PRESENT:

                Log.d(TAG, "onReceive: screen present");
                break;
            case Intent.ACTION_NEW_OUTGOING_CALL:

                Log.d(TAG, "onReceive: onCallStateChanged new out going call");
                // Lets the handler tell the off-hook of a dialled call from that of an answered
                // incoming one.
                mNewOutGoingCall = true;

                break;
        }

    }


    /**
     * Turns message codes and SmsInfo payloads into flash decisions, using mContext for settings,
     * the contact database and the flashlight controller. The no-argument Handler constructor ties
     * it to the creating thread's Looper, so messages are handled there.
     */
    public static class TotalHandler extends Handler {

        private Context mContext;
        /**
         * Read only by containsContact; setIncomingNumber must set it before the ring message is
         * handled.
         */
        private String mIncomingNum;

        public TotalHandler(Context context) {
            this.mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {

            Log.d(TAG, "handleMessage:" + msg.what);

            // An SmsInfo payload is tested before msg.what, so any message carrying one is handled
            // as an SMS whatever its code.
            if (msg.obj instanceof SmsInfo) {

                boolean shouldFlash = checkIfShouldFlash(mContext, false);
                Log.d(TAG, "handleMessage: shouldFlash--->" + shouldFlash);
                // Settings are checked first and the && short-circuits, so the database is read
                // only when alerts are allowed.
                if (shouldFlash && containsSmsContact(((SmsInfo) msg.obj).smsAddress)) {

                    Log.d(TAG, "handleMessage: sms  open flash");

                    //alerts category
                    AnalyticsHelper.sendEvent(StatsUtil.NOTIFICATION_CATEGORY, StatsUtil.INCOMING_SMS, StatsUtil.INCOMING_SMS_ALERT);

                    // The pattern uses the saved on length, off length and repeat count; only the
                    // three boolean flags differ between the SMS, call and app branches.
                    FlashlightController.getInstance(mContext).turnOnCustomMode
                            (SettingsHelper.getOnLengthValue(mContext), SettingsHelper.getOffLengthValue(mContext),
                                    SettingsHelper.getFlashTimes(mContext),
                                    false, true, false);
                }

            } else if (msg.what == PHONE_RING_MODE) {

                boolean shouldFlash = checkIfShouldFlash(mContext, true);
                Log.d(TAG, "handleMessage: shouldFlash--->" + shouldFlash);
                // A call with no number passes containsContact, so it flashes whenever the
                // settings allow.
                if (shouldFlash && containsContact()) {

                    Log.d(TAG, "handleMessage: call  open flash");

                    //alerts category
                    AnalyticsHelper.sendEvent(StatsUtil.NOTIFICATION_CATEGORY, StatsUtil.INCOMING_CALL, StatsUtil.INCOMING_CALL_ALERT);

                    FlashlightController.getInstance(mContext).turnOnCustomMode
                            (SettingsHelper.getOnLengthValue(mContext), SettingsHelper.getOffLengthValue(mContext),
                                    SettingsHelper.getFlashTimes(mContext), true, false, false);

                }


            } else if (msg.what == APP_NOTIFICATION) {


                // App notifications have no sender filter; the settings checks alone decide.
                boolean shouldFlash = checkIfShouldFlash(mContext, false);
                if (shouldFlash) {

                    Log.d(TAG, "handleMessage: app  open flash");

                    //alerts category
                    AnalyticsHelper.sendEvent(StatsUtil.NOTIFICATION_CATEGORY, StatsUtil.INCOMING_APP_NOTIFICATION, StatsUtil.INCOMING_APP_NOTIFICATION_ALERT);

                    FlashlightController.getInstance(mContext).turnOnCustomMode
                            (SettingsHelper.getOnLengthValue(mContext), SettingsHelper.getOffLengthValue(mContext),
                                    SettingsHelper.getFlashTimes(mContext), false,
                                    true, false);

                }


            }else if (msg.what == CALL_STATE_OFFHOOK){

                // Answering an incoming call stops the ring flash, while an outgoing call leaves
                // the flash as it is.
                if (!mNewOutGoingCall){
                   //turn off the torch when the call goes off hook
                    FlashlightController.getInstance(mContext).turnOffFlash(true);
                }

            }else if (msg.what == CALL_STATE_IDLE){

                if (!mNewOutGoingCall){
                    //turn off the torch when call idle and no new outgoing call come
                    FlashlightController.getInstance(mContext).turnOffFlash(true);
                }
               // Cleared after every idle message, so the next incoming call is treated normally.
               mNewOutGoingCall=false;
            }
        }

        // an unknown incoming number counts as a match
        private boolean containsContact() {

            boolean result = true;
            if (!TextUtils.isEmpty(mIncomingNum)) {

                result = false;
                // Only contacts the user checked in the settings database are compared.
                List<Contact> checkedContacts = FlashlightSettingDao.getInstance(mContext).getCheckedContacts();

                for (Contact checkedContact : checkedContacts) {

                    String contactNum = checkedContact.getNumber().replace(" ", "");

                    // Spaces are stripped from the stored number, and the match is a suffix match,
                    // so a prefix on the incoming number still matches: "+15551234" ends with "555
                    // 1234" once it is reduced to "5551234". A stored number that is empty after
                    // stripping matches every caller.
                    if (mIncomingNum.endsWith(contactNum)) {
                        result = true;
                        break;
                    }
                }
            }

            return result;
        }

        private boolean containsSmsContact(String smsNum) {

            boolean result = false;
            // Unlike calls, a null SMS sender never matches.
            if (smsNum != null) {

                List<Sms> checkedSmsList = FlashlightSettingDao.getInstance(mContext).getCheckedSmsList();

                for (Sms checkedSms : checkedSmsList) {

                    String checkedNum = checkedSms.getNumber().replace(" ", "");

                    // Uses the same suffix rule as containsContact, after removing spaces from the
                    // checked number.
                    if (smsNum.endsWith(checkedNum)) {
                        result = true;
                        break;
                    }

                }

            }

            return result;
        }

        /**
         * The checks run in a fixed order, and the first failing one returns false: master alert
         * switch, ringer mode, low battery, do-not-disturb window, then screen-on age.
         */
        private boolean checkIfShouldFlash(Context context, boolean isFromCall) {

            boolean flashlightAlertsOpen = SettingsHelper.getFlashlightAlertsOpen(mContext);
            if (!flashlightAlertsOpen) {
                Log.d(TAG, "checkIfShouldFlash: alerts switch close");
                return false;
            }

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // Only silent and normal modes have their own switches; vibrate mode falls through to
            // the remaining checks.
            switch (audioManager.getRingerMode()) {

                case AudioManager.RINGER_MODE_SILENT:
                    boolean silenceModeOpen = SettingsHelper.getSilenceModeOpen(mContext);

                    if (!silenceModeOpen) {

                        Log.d(TAG, "checkIfShouldFlash: ring silent close");
                        return false;
                    }
                    break;

                case AudioManager.RINGER_MODE_NORMAL:
                    boolean ringModeOpen = SettingsHelper.getRingModeOpen(mContext);

                    if (!ringModeOpen) {

                        Log.d(TAG, "checkIfShouldFlash: ring mode close");
                        return false;
                    }

                    break;
            }


            boolean batteryModeOpen = SettingsHelper.getBatteryModeOpen(mContext);

            // Blocks at or below the threshold: with a threshold of 20, 20% blocks and 21% passes.
            // Before any battery broadcast the percent is 0, so an enabled battery mode blocks.
            if (batteryModeOpen && mCurrentBatteryPercent <= SettingsHelper
                    .getBatteryPercent
                            (mContext)) {

                Log.d(TAG, "checkIfShouldFlash:current battery percent in low level");
                return false;

            }

            boolean dndModeOpen = SettingsHelper.getDndModeOpen(mContext);
            if (dndModeOpen) {

                Calendar instance = Calendar.getInstance();
                int currHour = instance.get(Calendar.HOUR_OF_DAY);
                int currMinutes = instance.get(Calendar.MINUTE);
                int currTotalMinutes = getMinutesByTime(currHour, currMinutes);
                int startMinutes = getMinutesByTime(SettingsHelper.getStartTimeHourValue(mContext), SettingsHelper.getStartTimeMinutesValue(mContext));
                int endMinutes = getMinutesByTime(SettingsHelper.getEndTimeHourValue(mContext), SettingsHelper.getEndTimeMinutesValue(mContext));

                Log.d(TAG, "checkIfShouldFlash: currTotalMinutes:" + currTotalMinutes);
                Log.d(TAG, "checkIfShouldFlash: startMinutes:" + startMinutes);
                Log.d(TAG, "checkIfShouldFlash: endMinutes:" + endMinutes);
                // Flashing is allowed only inside the inclusive window from start to end, in
                // minutes of the day: start 22:00 (1320) and end 23:30 (1410) allow 22:45 (1365)
                // but not 23:31 (1411). If start is after end, as in 22:00 to 07:00, every time
                // falls outside and nothing flashes.
                if (currTotalMinutes < startMinutes || currTotalMinutes > endMinutes) {

                    return false;
                }


            }

            //screen on received but not active: the screen has been on for more than 5 s
            if (SettingsHelper.getScrrenOnTimeStamp(mContext) != -1L && System.currentTimeMillis() - SettingsHelper.getScrrenOnTimeStamp(mContext) > 5 * 1000L) {

                Log.d(TAG, "checkIfShouldFlash: screen on not active");
                return false;
            }


            // Reached only when every check passes; for example, the screen is off (timestamp -1)
            // or came on 3 s ago, whereas 6 s after screen on would have returned false above.
            return true;

        }

        /**
         * Minutes since midnight: hour 22 and minutes 45 give 1365.
         */
        private int getMinutesByTime(int hour, int minutes) {
            return hour * 60 + minutes;
        }

        /**
         * Stores the caller's number for containsContact; PhoneCallReceiver calls it before
         * sending PHONE_RING_MODE.
         */
        public void setIncomingNumber(String incomingNumber) {
            mIncomingNum = incomingNumber;
        }
    }
}
