/*
 * Shows a full-screen lock screen over the keyguard with the time, date, a blurred wallpaper
 * background, a flashlight shortcut, a camera shortcut and, at most once a day, a native ad.
 * start() opens it only when the simple locker setting is on, the separate locker package is
 * absent and the phone is not unlocked for a call. initViews sets the window flags, wires the
 * swipe and click handlers and creates a LockerReceiver that reports time, date and home presses
 * back through the callback methods. onDestroy unregisters that receiver and destroys any loaded
 * ad.
 */
package com.zenrinor.abcflashlight;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.abcflashlight.bean.FacebookNativeAdBean;
import com.zenrinor.abcflashlight.receivers.LockerReceiver;
import com.zenrinor.abcflashlight.receivers.LockerReceiverCallback;
import com.zenrinor.abcflashlight.receivers.PhoneStateReceiver;
import com.zenrinor.abcflashlight.util.AdUtil;
import com.zenrinor.abcflashlight.util.AnalyticsHelper;
import com.zenrinor.abcflashlight.util.BatteryUtils;
import com.zenrinor.abcflashlight.util.FacebookAdCallbackDtail;
import com.zenrinor.abcflashlight.util.FlashlightUtilities;
import com.zenrinor.abcflashlight.util.PermissionsChecker;
import com.zenrinor.abcflashlight.util.SettingsHelper;
import com.zenrinor.abcflashlight.util.StatsUtil;
import com.zenrinor.abcflashlight.view.DragAdViewLayout;
import com.zenrinor.abcflashlight.view.SwipeBackActivity;
import com.zenrinor.abcflashlight.view.SwipeBackLayout;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.NativeAd;

/**
 * LockerReceiverCallback supplies the time, date, battery and home-key events, and
 * View.OnClickListener handles the flashlight and camera icons.
 */
public class SimpleLockerActivity extends SwipeBackActivity implements LockerReceiverCallback, View.OnClickListener {

    /**
     * When this package is installed, start() never opens the screen.
     */
    public static final String ABC_LOCKER_PAK_NAME = "com.zenrinor.locker";
    /**
     * Holds only CAMERA, so onRequestPermissionsResult checks just the first grant result.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * Matched against requestCode in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;
    private TextView mTimeTv;
    private TextView mDateTv;
    private ImageView mChargingBlurIv;
    private ImageView mFlashIv;
    private ImageView mCameraIv;
    private LinearLayout mSlideLl;
    private LockerReceiver mLockerReceiver;

    private DragAdViewLayout mDragAdViewLayout;
    private ImageView mAdCoverIv;
    private ImageView mAdIconIv;
    private TextView mAdTitleTv;
    private TextView mAdBodyTv;
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
     */
    private static long ONE_DAY = 86400000;
    private NativeAd nativeAd;

    /**
     * Preference key holding the millisecond time the ad was last dragged away; when it is unset,
     * isExceedOneDay reads it as 0.
     */
    private static final String SHOW_SIMPLE_LOCKER_ADS_KEY = "SHOW_SIMPLE_LOCKER_ADS_KEY";
    private static final String PACKAGE_GP = "com.android.vending";


    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the caller may pass a non-Activity context, such as
     * a receiver's, and Android refuses to start an activity from one without it.
     */
    public static void start(Context context) {
        Log.d("SimpleLockerActivity", "start: ");
        if (SettingsHelper.isOpenSimpleLocker(context)
                && !FlashlightUtilities.isApkInstalled(context, ABC_LOCKER_PAK_NAME) && !PhoneStateReceiver.mIsUnlockedForCalling) {
            Log.d("SimpleLockerActivity", "start: ");
            Intent batteryIntent = new Intent(context, SimpleLockerActivity.class);
            batteryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(batteryIntent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_simple_locker;
    }

    @Override
    public void initViews() {
        initWindow();
        // Only a pull from the left edge moves the screen, so the swipe goes left to right.
        getSwipeBackLayout().setEnablePullToBack(true);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        // Swiping right shows the camera background as a hint, swiping back clears it, and
        // finishing the swipe opens the camera, asking for CAMERA first as the camera icon does.
        getSwipeBackLayout().setOnSwipeBackToRightListener(new SwipeBackLayout.SwipeBackToRightListener() {
            @Override
            public void onSwipeRightFinish() {
                openAuthorisedCamera();
            }

            @Override
            public void onSwipeRight() {
                getParentContainer().setBackgroundResource(R.drawable.simple_locker_camera_bg);
            }

            @Override
            public void onSwipeLeft() {
                getParentContainer().setBackgroundResource(R.drawable.transparent_bg);
            }
        });
        // Tapping the background snaps a partial swipe back to its start, which undoes the camera
        // hint set by onSwipeRight.
        getParentContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSwipeBackLayout().moveToOriginal(0);
            }
        });

        mTimeTv = (TextView) findViewById(R.id.battery_time);
        mDateTv = (TextView) findViewById(R.id.battery_date);
        mChargingBlurIv = (ImageView) findViewById(R.id.battery_main_layout_bg);
        mFlashIv = (ImageView) findViewById(R.id.simple_locker_flash);
        mCameraIv = (ImageView) findViewById(R.id.simple_locker_camera);
        mSlideLl = (LinearLayout) findViewById(R.id.simple_locker_slide_ll);
        // The background is a blurred copy of the current wallpaper.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplication());
        mChargingBlurIv.setImageBitmap(BatteryUtils.getBlurBg(wallpaperManager));
        // initWindow lays content out under the navigation bar on Lollipop and later, so the slide
        // area gets a bottom margin of the bar's height to stay above it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (FlashlightUtilities.hasNavBar(this)) {
                FlashlightUtilities.setMargins(mSlideLl, 0, 0, 0, FlashlightUtilities.getNavigationBarHeight(this));
            }
        }
        // The receiver reports to this activity and must be unregistered in onDestroy.
        mLockerReceiver = new LockerReceiver(this, this);
        mFlashIv.setOnClickListener(this);
        mCameraIv.setOnClickListener(this);

        // Runs after the other views are bound; it may add the ad view as the swipe layout's range
        // view.
        initAd();
    }

    /**
     * FLAG_TURN_SCREEN_ON and FLAG_SHOW_WHEN_LOCKED let the screen light up and appear above the
     * keyguard; on Lollipop and later the status and navigation bars become transparent overlays.
     */
    private void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * True when more than ONE_DAY ms have passed since the stored time: if it was stored at 10:00,
     * this stays false until just after 10:00 the next day, and with no stored value it is always
     * true.
     */
    private boolean isExceedOneDay(String key) {
        long current = System.currentTimeMillis();
        return current - SettingsHelper.getPreferenceLong(getApplicationContext(), key, 0L) > ONE_DAY;
    }

    /**
     * While the one-day window is still open, no ad views are bound and no ad is loaded, so
     * nativeAd stays null.
     */
    private void initAd() {
        if (isExceedOneDay(SHOW_SIMPLE_LOCKER_ADS_KEY)) {
            mDragAdViewLayout = (DragAdViewLayout) findViewById(R.id.battery_main_drag_layout);
            mAdCoverIv = (ImageView) findViewById(R.id.battery_ad_iv);
            mAdIconIv = (ImageView) findViewById(R.id.simple_locker_ad_icon);
            mAdTitleTv = (TextView) findViewById(R.id.simple_locker_ad_title);
            mAdBodyTv = (TextView) findViewById(R.id.simple_locker_ad_content);
            getSwipeBackLayout().setRangeView(mDragAdViewLayout);
            mDragAdViewLayout.setOnDragListener(new DragAdViewLayout.OnDragListener() {
                @Override
                public void onDragOpen() {
                    // Dragging the ad fully open counts as a click on the view registered for the
                    // ad's interaction.
                    mDragAdViewLayout.performClick();
                }

                @Override
                public void onDragRemove() {
                    // Dragging the ad away stores the current time, which hides the ad for the
                    // next ONE_DAY.
                    SettingsHelper.setPreferenceLong(getApplicationContext(), SHOW_SIMPLE_LOCKER_ADS_KEY, System.currentTimeMillis());
                }
            });
            AdUtil.loadNativeAd(this, AdUtil.Ad_SIMPLE_LOCKER, new FacebookAdCallbackDtail() {
                @Override
                public void onNativeAdLoaded(FacebookNativeAdBean facebookNativeAdBean) {
                    try {
                        // The ad layout becomes visible only once an ad has loaded; any failure
                        // while filling it is swallowed.
                        mDragAdViewLayout.setVisibility(View.VISIBLE);
                        nativeAd = facebookNativeAdBean.nativeAd;

                        mAdTitleTv.setText(facebookNativeAdBean.title);
                        mAdBodyTv.setText(facebookNativeAdBean.textForAdBody);
                        Glide.with(getApplicationContext()).load(facebookNativeAdBean.coverImgUrl).into(mAdCoverIv);
                        Glide.with(getApplicationContext()).load(facebookNativeAdBean.iconForAdUrl).into(mAdIconIv);
                        // The whole drag layout becomes the ad's clickable area.
                        facebookNativeAdBean.nativeAd.registerViewForInteraction(mDragAdViewLayout);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onNativeAdLoadError() {
                }

                @Override
                public void onNativeAdClick(Ad ad) {
                    ad.destroy();
                }
            });


        }
    }

    @Override
    public void receiveTime(String time) {
        // The time and date strings from the receiver are shown as given.
        mTimeTv.setText(time);
    }

    @Override
    public void receiveDate(String data) {
        mDateTv.setText(data);
    }

    @Override
    public void receiveBatteryData(Intent intent) {

    }

    /**
     * Pressing home closes the locker.
     */
    @Override
    public void receiveHomeClick() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLockerReceiver.unregisterLockerReceiver(this);
        // nativeAd is set only after a successful load.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Runtime permissions exist only from Android M, so older versions launch the camera directly.
     */
    private void openAuthorisedCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openCamera();
        } else {
            PermissionsChecker permissionsChecker = new PermissionsChecker(this);
            // 缺少权限时, 申请权限
            if (permissionsChecker.lacksPermissions(PERMISSIONS)) {
                requestPermission(PERMISSIONS);
            } else {
                openCamera();
            }

        }
    }

    /**
     * 申请权限
     *
     * @param permissions
     */
    private void requestPermission(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CODE);
    }

    /**
     * The camera opens only when the first result is a grant; on denial nothing happens, and an
     * empty result array throws inside the try and is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE: {
                try {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    }
                } catch (Exception e) {

                }
                break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.simple_locker_camera:
                openAuthorisedCamera();
                break;
            case R.id.simple_locker_flash:
                AnalyticsHelper.sendEvent(StatsUtil.SMART_LOCKER, StatsUtil.SMART_LOCKER_OPEN_FLASH_LIGHT);
                // Passes this app's own package name, not the separate locker's.
                FlashlightUtilities.startActivityByPackageName(getApplicationContext(), getPackageName());
                break;
        }
    }

    /**
     * The capture intent has no output extra and is started without waiting for a result.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivity(takePictureIntent);
    }

}
