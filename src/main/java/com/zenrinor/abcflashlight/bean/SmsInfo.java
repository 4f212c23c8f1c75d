/*
 * Carries the sender address of the newest inbox message as a handler Message's obj.
 */
package com.zenrinor.abcflashlight.bean;

/**
 * An incoming SMS as SmsObserver hands it to TotalReceiver.TotalHandler.
 */
public class SmsInfo {
    public String smsAddress;

    public SmsInfo(String smsAddress) {
        this.smsAddress = smsAddress;
    }
}
