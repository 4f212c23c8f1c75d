/*
 * Turns changes in the SMS provider into at most one handler message per new inbox message. The
 * constructor's handler serves two roles. As the ContentObserver's delivery handler it makes
 * onChange run on that handler's thread, and it is also the target of the SmsInfo messages.
 * mLastSmsId is the only state carried from one change to the next.
 */
package com.zenrinor.abcflashlight.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zenrinor.abcflashlight.bean.SmsInfo;

/**
 * Watches content://sms. On a change it reads the newest inbox message and sends the handler one
 * message per SMS, with an SmsInfo holding the sender's address as obj.
 */
public class SmsObserver extends ContentObserver {

    private static final String TAG = "SmsObserver";
    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

    private Context mContext;
    private ContentResolver mResolver;
    private Handler mHandler;
    /**
     * _id of the last message handed on. One SMS fires several changes (insert, then read or seen
     * updates), so a message is sent only when the newest _id differs from this one.
     */
    private long mLastSmsId = -1;

    public SmsObserver(Context context, ContentResolver resolver, Handler handler) {
        super(handler);
        this.mContext = context;
        this.mResolver = resolver;
        this.mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Reading the inbox needs READ_SMS; without it the change is ignored.
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "onChange: no READ_SMS permission");
            return;
        }

        // Newest first; only the first row is read.
        Cursor cursor = mResolver.query(SMS_INBOX_URI, new String[]{"_id", "address"},
                null, null, "_id desc");
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            Log.d(TAG, "onChange: newest sms id " + id + " address " + address);
            // Example: a new SMS with _id 42 sends one message and stores 42. The read-flag update
            // that follows still finds 42 newest and sends nothing. If 42 is then deleted, _id 41
            // becomes newest and is sent again.
            if (id != mLastSmsId) {
                mLastSmsId = id;
                // what is left at 0, so the handler can tell this message apart only by its
                // SmsInfo obj.
                Message msg = mHandler.obtainMessage();
                msg.obj = new SmsInfo(address);
                mHandler.sendMessage(msg);
            }
        }
        // Reached whenever a cursor was returned, including when the inbox is empty and
        // moveToFirst fails.
        cursor.close();
    }
}
