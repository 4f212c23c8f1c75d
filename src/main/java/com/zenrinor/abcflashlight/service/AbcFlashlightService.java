package com.zenrinor.abcflashlight.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenrinor.abcflashlight.receivers.PhoneCallReceiver;
import com.zenrinor.abcflashlight.receivers.TotalReceiver;
import com.zenrinor.daemon.DaemonService;
import com.zenrinor.daemon.JobService;
import com.zenrinor.daemon.NdkProcess;

import java.util.List;

/**
 * Runs with no binding and, while alive, listens for call state, SMS content changes and the
 * screen, battery, unlock and outgoing-call broadcasts.
 */
public class AbcFlashlightService extends Service {

    private final String TAG = AbcFlashlightService.class.getSimpleName();
    private TotalReceiver mTotalReceiver;
    private SmsObserver mObserver;
    private PhoneCallReceiver mPhoneCallReceiver;
    private static final String FLASHLIGHT_SERVICE_ACTION = "com.zenrinor.abcflashlight.Service";

    public AbcFlashlightService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        // The service is put in the foreground first, then a keep-alive helper is chosen by SDK
        // level: the job-based one from Lollipop (API 21) on, the native-process one below it.
        DaemonService.setForeground(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobService.start(this);
        } else {
            NdkProcess.start(this);
        }

        //注册来电广播
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneCallReceiver = new PhoneCallReceiver();
        mPhoneCallReceiver.setContext(getApplicationContext());
        // The listener gets the application context, so it does not keep this service instance
        // alive. onDestroy stops it, as it unregisters the SMS observer.
        telephonyManager.listen(mPhoneCallReceiver, PhoneStateListener.LISTEN_CALL_STATE);

        //注册短信广播
        ContentResolver resolver = getContentResolver();
        mObserver = new SmsObserver(getApplicationContext(), resolver,
                new TotalReceiver.TotalHandler(this));
        resolver.registerContentObserver(Uri.parse("content://sms"), true, mObserver);

        //注册电量变化、屏幕亮、解屏广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        mTotalReceiver = new TotalReceiver();
        // Screen on/off broadcasts reach only receivers registered at runtime like this one.
        // Battery changes are sticky, so the last battery state is delivered right away.
        registerReceiver(mTotalReceiver, intentFilter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Must pair with the registerReceiver in onCreate. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        //service销毁时，注销所有广播
        unregisterReceiver(mTotalReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneCallReceiver, PhoneStateListener.LISTEN_NONE);
        getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * 根据服务名，判断手机中该服务是否开启
     *
     * @param serviceClass 需判断的service名字
     * @param context      上下文
     * @return 是否开启
     */
    public static boolean isServiceWork(Class<?> serviceClass, Context context) {
        // Matches on the fully qualified class name only, in any running process.
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if (serviceClass.getName().equals(runningService.get(i).service.getClassName())) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * 根据Action开启闪光灯服务
     *
     * @param context 上下文
     */
    public static void startFlashLightService(Context context) {
        Intent service = new Intent();
        service.setAction(FLASHLIGHT_SERVICE_ACTION);
        // From Lollipop on, an implicit service intent throws. Setting the package makes it
        // explicit.
        service.setPackage(context.getPackageName());
        context.startService(service);
    }
}
