package com.zenrinor.abcflashlight.receivers;

import android.content.Intent;

/**
 * Lock-screen listener. receiveBatteryData passes the raw battery Intent through, so implementers
 * read its extras themselves.
 */
public interface LockerReceiverCallback {

    /**
     * called when the time has changed
     * @param time String of the time
     */
    void receiveTime(String time);

    /**
     * called when the date has changed
     * @param date String of the date
     */
    void receiveDate(String date);

    /**
     * called when the battery data has changed
     * @param info Battery information
     */
    void receiveBatteryData(Intent info);

    /**
     * called when home is clicked
     */
    void receiveHomeClick();
}
