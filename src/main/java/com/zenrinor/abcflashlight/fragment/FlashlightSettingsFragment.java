/*
 * Shows flash-alert settings as one of two panels, chosen from the stored alert flag: an entry
 * panel with a large bell and a turn-on control, or a settings panel with a switch and items for
 * calls, SMS, app notifications and advanced settings. Turning alerts on or off runs one
 * AnimatorSet. It fades the text and switch, moves and scales an overlay bell between the big and
 * small bell positions, and slides the settings panel. When the set ends, it saves the flag and
 * swaps the panels. While the set runs, mIsTurnOnAnimRunning blocks both clicks and new
 * animations. The call and SMS items open their screens only when the needed permissions are held;
 * otherwise they request them, and onRequestPermissionsResult opens the screen by request code.
 */
package com.zenrinor.abcflashlight.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.abcflashlight.AbcFlashLightActivity;
import com.zenrinor.abcflashlight.R;
import com.zenrinor.abcflashlight.bean.AppInfo;
import com.zenrinor.abcflashlight.util.AnalyticsHelper;
import com.zenrinor.abcflashlight.util.BasicFontUtil;
import com.zenrinor.abcflashlight.util.FlashlightUtilities;
import com.zenrinor.abcflashlight.util.PermissionsChecker;
import com.zenrinor.abcflashlight.util.SettingsHelper;
import com.zenrinor.abcflashlight.util.StatsUtil;

import java.util.List;

/**
 * Clicks on the items and unchecking the alert switch both lead into startSwitchAnim for the
 * on/off change. The other items replace R.id.content with a sub-screen.
 */
public class FlashlightSettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    public static final int READ_CONTACTS = 3;
    /**
     * Request code shared by all three permission requests the SMS item can make;
     * onRequestPermissionsResult maps it to IncomingSmsFragment.
     */
    public static final int READ_CONTACTS_TWO = 2;
    /**
     * Request code for the contacts request made by the incoming-call item;
     * onRequestPermissionsResult maps it to IncomingCallFragment.
     */
    public static final int READ_CONTACTS_ONE = 1;
    private FrameLayout mSwitchContainer;
    private TextView mAlertTv;
    private ImageView mSmallDot;
    private ViewGroup mContainerDefault;
    private ViewGroup mContainerSetting;
    private AbcFlashLightActivity mAbcFlashLightActivity;
    private SwitchCompat mFlashlightAlertsSwitch;
    private PermissionsChecker mPermissionsChecker;
    private List<AppInfo> mAllAppInfos;
    private String[] CONTACT_PERMISSION = {Manifest.permission.READ_CONTACTS};
    /**
     * Index 0 must stay READ_CONTACTS and index 1 READ_SMS, because the SMS branch of onClick
     * tests each entry by index to decide which subset to request.
     */
    private String[] CONTACT_AND_SMS_PERMISSION = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS};
    private ImageView mAnimBell;
    private TextView mTurnOn;
    private ImageView mSmallBell;
    private ImageView mBigBell;
    /**
     * Per-axis fraction of size the overlay bell loses between the big and small bell.
     * initStartAnimParam recomputes it before every animation.
     */
    private float mScaleY;
    private float mScaleX;
    /**
     * Overlay bell start position in its parent's coordinates (getX/getY). The -1 holds only until
     * initStartAnimParam, which runs before any animator reads these.
     */
    private float mBellStartX = -1;
    private float mBellStartY = -1;
    /**
     * On-screen distance in pixels from the small bell's center to the big bell's center. The
     * overlay bell moves by minus this when turning on and by plus this when turning off.
     */
    private float mTransitionX = -1;
    private float mTransitionY = -1;
    /**
     * Set for the whole AnimatorSet in either direction, whatever the name suggests; onClick and
     * startSwitchAnim return early while it is true.
     */
    private boolean mIsTurnOnAnimRunning;
    /**
     * True only when the screen was created with alerts already on. The overlay bell then has not
     * been moved by a turn-on animation, so the first turn-off must shift its start point;
     * initStartAnimParam clears it.
     */
    private boolean mIsFirstOpenTurnOn = false;
    /**
     * Vertical slide of the settings panel in pixels, as translationY uses them. The panel rises
     * from 200 below its place to 0 when turning on, and sinks back when turning off.
     */
    private static final int ANIM_TRANSLATION = 200;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the host is an AbcFlashLightActivity. The
        // reference is used for the action bar title and hideIndicator.
        mAbcFlashLightActivity = (AbcFlashLightActivity) getActivity();
        mPermissionsChecker = new PermissionsChecker(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.flashlight_settings_layout, container, false);
        mContainerDefault = (ViewGroup) v.findViewById(R.id.open_settings);
        mContainerSetting = (ViewGroup) v.findViewById(R.id.settings_content);

        //根据 flash notification 是否开启显示对应界面
        if(!SettingsHelper.getFlashlightAlertsOpen(getActivity())){
            mContainerDefault.setVisibility(View.VISIBLE);
            mContainerSetting.setVisibility(View.INVISIBLE);
        } else{
            // Marks that the settings panel appeared without a turn-on animation;
            // initStartAnimParam needs this on the first turn-off.
            mIsFirstOpenTurnOn = true;
            mContainerDefault.setVisibility(View.INVISIBLE);
            mContainerSetting.setVisibility(View.VISIBLE);
        }
        mAnimBell = (ImageView) v.findViewById(R.id.anim_big_bell);
        mTurnOn = (TextView) v.findViewById(R.id.flash_alerts_turn_on);
        mTurnOn.setOnClickListener(this);

        mSwitchContainer = (FrameLayout) v.findViewById(R.id.switch_container);
        mSmallDot = (ImageView) v.findViewById(R.id.small_dot);
        mAlertTv = (TextView) v.findViewById(R.id.tv_alert);

        mSmallBell = (ImageView) v.findViewById(R.id.setting_small_bell);
        mBigBell = (ImageView) v.findViewById(R.id.big_bell);

        View incomingCallItem = v.findViewById(R.id.incoming_call_item);
        incomingCallItem.setOnClickListener(this);

        View incomingSmsItem = v.findViewById(R.id.incoming_sms_item);
        incomingSmsItem.setOnClickListener(this);

        View appNotificationItem = v.findViewById(R.id.app_notification_item);
        appNotificationItem.setOnClickListener(this);

        View advancedSettings = v.findViewById(R.id.advanced_settings);
        advancedSettings.setOnClickListener(this);

        mFlashlightAlertsSwitch = (SwitchCompat) v.findViewById(R.id.flashlight_alerts_switch);
        // Checked before the listener is attached, so this does not call onCheckedChanged. The
        // switch sits in the settings panel, which is shown only while alerts are on.
        mFlashlightAlertsSwitch.setChecked(true);
        mFlashlightAlertsSwitch.setOnCheckedChangeListener(this);
        BasicFontUtil.updateChildViewFont((ViewGroup) v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is cleared on every resume, including a return through the back stack.
        mAbcFlashLightActivity.setActionBarTitle("");
        // App info is loaded off the main thread, and the result is only stored in mAllAppInfos.
        // The application is read here, so the thread still has it if the fragment detaches.
        final Application application = getActivity().getApplication();
        new Thread(new Runnable() {
            @Override
            public void run() {
                mAllAppInfos = FlashlightUtilities.getAllAppInfos(application);

            }
        }).start();

    }

    @Override
    public void onClick(View view) {
        //如果动画正在执行，不能进行点击操作
        if(mIsTurnOnAnimRunning){
            return;
        }
        // Begun for every click that passes the guard, but committed only by the branches that
        // navigate; the others leave it uncommitted.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (view.getId()) {
            // The flag is saved as false before the animation, and turnOffAlert saves it again
            // when the set ends.
            case R.id.flashlight_alerts_item:
                AnalyticsHelper.sendEvent(StatsUtil.NOTIFICATION_CATEGORY, StatsUtil.NOTIFICATION_MASTER_CLOSE);
                SettingsHelper.setFlashlightAlertsOpen(getActivity().getApplicationContext(), false);
                startSwitchAnim(false);
                break;
            // Nothing is saved here; turnOnAlert saves the flag only when the whole animation set
            // ends.
            case R.id.flash_alerts_turn_on:
                AnalyticsHelper.sendEvent(StatsUtil.NOTIFICATION_CATEGORY, StatsUtil.NOTIFICATION_MASTER_OPEN);
                startSwitchAnim(true);
                break;
            case R.id.incoming_call_item: {
                AnalyticsHelper.sendEvent(StatsUtil.NOTIFICATION_CATEGORY, StatsUtil.INCOMING_CALL_OPEN);
                // Before Android M, permissions are granted at install, so the contact count can
                // be read directly. It is filled only while the stored count reads -1, and is kept
                // after that.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (SettingsHelper.getContactCount(getActivity().getApplicationContext()) == -1) {
                        SettingsHelper.setContactCount(getActivity().getApplicationContext(), FlashlightUtilities.getContactCount(getActivity().getApplicationContext()));
                    }
                }
                // lacksPermissions is true when something is missing, so the negation means
                // contacts are readable and the call screen opens without a request.
                if (!mPermissionsChecker.lacksPermissions(CONTACT_PERMISSION)) {
                    mAbcFlashLightActivity.setActionBarTitle("");
                    IncomingCallFragment incomingCallFragment = new IncomingCallFragment();
                    // Replacing R.id.content and adding to the back stack lets Back return here.
                    // The commit is asynchronous, so hideIndicator runs before the new fragment is
                    // attached.
                    transaction.replace(R.id.content, incomingCallFragment, "IncomingCall");
                    transaction.addToBackStack(null);
                    transaction.commit();
                    mAbcFlashLightActivity.hideIndicator();
                } else {
                    // The request goes through the host activity with READ_CONTACTS_ONE;
                    // onRequestPermissionsResult in this class opens the call screen for that
                    // code.
                    ActivityCompat.requestPermissions(getActivity(), CONTACT_PERMISSION, READ_CONTACTS_ONE);
                }
            }
            break;
            case R.id.incoming_sms_item: {
                AnalyticsHelper.sendEvent(StatsUtil.NOTIFICATION_CATEGORY, StatsUtil.INCOMING_SMS_OPEN);
                // The same pre-M seeding as the call item, for both the SMS and contact counts,
                // each only while its stored value is -1.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (SettingsHelper.getSmsCount(getActivity().getApplicationContext()) == -1) {
                        SettingsHelper.setSmsCount(getActivity().getApplicationContext(), FlashlightUtilities.getSmsCount(getActivity().getApplicationContext()));
                    }
                    if (SettingsHelper.getContactCount(getActivity().getApplicationContext()) == -1) {
                        SettingsHelper.setContactCount(getActivity().getApplicationContext(), FlashlightUtilities.getContactCount(getActivity().getApplicationContext()));
                    }
                }
                if (!mPermissionsChecker.lacksPermissions(CONTACT_AND_SMS_PERMISSION)) {
                    Log.d(getClass().getSimpleName(), "onClick: sms item has read sms");
                    mAbcFlashLightActivity.setActionBarTitle("");
                    IncomingSmsFragment incomingSmsFragment = new IncomingSmsFragment();
                    transaction.replace(R.id.content, incomingSmsFragment, "IncomingSms");
                    transaction.addToBackStack(null);
                    transaction.commit();
                    mAbcFlashLightActivity.hideIndicator();
                } else {
                    // Asks for exactly what is missing, all under READ_CONTACTS_TWO: both
                    // permissions, only contacts, or only SMS. For example, with contacts granted
                    // and SMS missing, the first two tests fail and only READ_SMS is requested.
                    if (mPermissionsChecker.lacksPermission(CONTACT_AND_SMS_PERMISSION[0]) && mPermissionsChecker.lacksPermission(CONTACT_AND_SMS_PERMISSION[1])) {
                        ActivityCompat.requestPermissions(getActivity(), CONTACT_AND_SMS_PERMISSION, READ_CONTACTS_TWO);
                    } else if (mPermissionsChecker.lacksPermission(CONTACT_AND_SMS_PERMISSION[0])) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_TWO);
                    } else if (mPermissionsChecker.lacksPermission(CONTACT_AND_SMS_PERMISSION[1])) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_SMS}, READ_CONTACTS_TWO);
                    }
                }
            }
            break;
            // App notifications and advanced settings open with no permission check.
            case R.id.app_notification_item:
                AnalyticsHelper.sendEvent(StatsUtil.NOTIFICATION_CATEGORY, StatsUtil.INCOMING_APP_NOTIFICATION_OPEN);
                mAbcFlashLightActivity.setActionBarTitle("");
                AppNotificationFragment appNotificationFragment = new AppNotificationFragment();
                transaction.replace(R.id.content, appNotificationFragment, "AppNotification");
                transaction.addToBackStack(null);
                transaction.commit();
                mAbcFlashLightActivity.hideIndicator();
                break;
            case R.id.advanced_settings:
                AnalyticsHelper.sendEvent(StatsUtil.ADVANCE_SETTING_CATEGORY, StatsUtil.ADVANCE_SETTING_CLICK);
                mAbcFlashLightActivity.setActionBarTitle("");
                AdvancedSettingsFragment advancedSettingsFragment = new AdvancedSettingsFragment();
                transaction.replace(R.id.content, advancedSettingsFragment, "AdvancedSettings");
                transaction.addToBackStack(null);
                transaction.commit();
                mAbcFlashLightActivity.hideIndicator();
                break;
        }
    }

    /**
     * Runs from the animation set's end listener. setChecked(true) reaches onCheckedChanged only
     * if the state changes, and that handler ignores a checked state, so no animation starts.
     */
    private void turnOnAlert() {
        SettingsHelper.setFlashlightAlertsOpen(getActivity().getApplicationContext(), true);
        mFlashlightAlertsSwitch.setChecked(true);
        mContainerDefault.setVisibility(View.INVISIBLE);
        mContainerSetting.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of turnOnAlert, except that the switch is unchecked after the panels swap rather than
     * before.
     */
    private void turnOffAlert() {
        SettingsHelper.setFlashlightAlertsOpen(getActivity().getApplicationContext(), false);
        mContainerDefault.setVisibility(View.VISIBLE);
        mContainerSetting.setVisibility(View.INVISIBLE);
        mFlashlightAlertsSwitch.setChecked(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("FlashlightSettingsFragm", "onRequestPermissionsResult: " + requestCode);
        // The screen is chosen from requestCode alone: 1 opens IncomingCallFragment, 2 opens
        // IncomingSmsFragment, and any other code leaves the transaction uncommitted.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (requestCode) {
            case READ_CONTACTS_ONE: {
                mAbcFlashLightActivity.setActionBarTitle("");
                IncomingCallFragment incomingCallFragment = new IncomingCallFragment();
                transaction.replace(R.id.content, incomingCallFragment, "IncomingCall");
                transaction.addToBackStack(null);
                transaction.commit();
            }
            break;
            case READ_CONTACTS_TWO: {
                mAbcFlashLightActivity.setActionBarTitle("");
                IncomingSmsFragment incomingSmsFragment = new IncomingSmsFragment();
                transaction.replace(R.id.content, incomingSmsFragment, "IncomingSms");
                transaction.addToBackStack(null);
                transaction.commit();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Measures the bells before each animation, so they must already be laid out. A zero big-bell
     * size makes the float division below give a non-finite scale, not an exception.
     */
    private void initStartAnimParam(boolean isTurnOn) {
        int[] bigL = new int[2];
        int[] smallL = new int[2];
        int[] animL = new int[2];
        mBigBell.getLocationOnScreen(bigL);
        mSmallBell.getLocationOnScreen(smallL);
        mAnimBell.getLocationOnScreen(animL);
        //x y 方向等比
        mScaleX = 1.0f - mSmallBell.getWidth() * 1.0f / mBigBell.getWidth();
        mScaleY = 1.0f - mSmallBell.getHeight() * 1.0f / mBigBell.getHeight();
        // Big center minus small center: bigL + bigW/2 - (smallL + smallW/2). Example: bigL 300,
        // smallL 40, widths 200 and 80 give 260 + 60 = 320. The half term uses int division, so an
        // odd difference such as 121 yields 60.
        mTransitionX = bigL[0] - smallL[0] + (mBigBell.getWidth() - mSmallBell.getWidth()) / 2;
        mTransitionY = bigL[1] - smallL[1] + (mBigBell.getHeight() - mSmallBell.getHeight()) / 2;

        // These are parent coordinates, while the locations above are on-screen. Only differences
        // of screen locations enter the transition, so adding it to a parent coordinate stays
        // consistent.
        mBellStartX = mAnimBell.getX();
        mBellStartY = mAnimBell.getY();

        // Opened with alerts on, the overlay bell was never moved to the small bell, so its start
        // is shifted back by the transition to begin there. Clearing the flag makes later
        // turn-offs start where the turn-on animation left the bell.
        if (!isTurnOn && mIsFirstOpenTurnOn) {
            mIsFirstOpenTurnOn = false;
            mBellStartX -= mTransitionX;
            mBellStartY -= mTransitionY;
        }

        Log.d("SSSSSSS", "initStartAnimParam: " + mBellStartX + ",mBellStartX: " + mBellStartY + ", mTransitionX: " + mTransitionX + ", mTransitionY: " + mTransitionY + ", smallL[0]:" + smallL[0] + ", smallL[1]: " + smallL[1] + ", bigL[0]: " + bigL[0] + ", bigL[1]: " + bigL[1]);

    }

    private void startSwitchAnim(final boolean isTurnOn) {
        // The flag is set only by the set's onAnimationStart listener below, and cleared by its
        // onAnimationEnd.
        if (mIsTurnOnAnimRunning) return;
        initStartAnimParam(isTurnOn);
        /************** 文案 动画 *******************/
        PropertyValuesHolder alpha;
        PropertyValuesHolder scaleX;
        PropertyValuesHolder scaleY;
        if (isTurnOn) {
            // Turning on fades and shrinks from full to nothing, and turning off reverses it. The
            // one alpha holder drives the alert text, the switch container and the small dot.
            alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
            scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
            scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);
        } else {
            alpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
            scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
            scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
        }

        final ObjectAnimator alertAlpha = ObjectAnimator.ofPropertyValuesHolder(mAlertTv, alpha);
        final ObjectAnimator switchAlpha = ObjectAnimator.ofPropertyValuesHolder(mSwitchContainer, alpha);

        alertAlpha.setRepeatCount(0);
        switchAlpha.setRepeatCount(0);

        ObjectAnimator smallDot = ObjectAnimator.ofPropertyValuesHolder(mSmallDot, alpha, scaleX, scaleY);
        AnimatorSet set1 = new AnimatorSet();
        set1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsTurnOnAnimRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before the panels swap, so the controls respond again as soon as the new
                // panel shows.
                mIsTurnOnAnimRunning = false;
                if (isTurnOn) {
                    turnOnAlert();
                } else {
                    turnOffAlert();
                }

            }
        });

        ValueAnimator va = getBellTransitionAnim(isTurnOn);
        ObjectAnimator oa = getContainerSettingAnim(isTurnOn);

        // alertAlpha, switchAlpha and smallDot get no duration here, so they use the
        // ObjectAnimator default of 300 ms, while va and oa run 400 ms. Turning on thus lasts
        // about 300 + 300 + 400 = 1000 ms.
        if (isTurnOn) {
            //文案先消失
            set1.play(alertAlpha).with(switchAlpha);
            //开关 小圆点动画
            set1.play(smallDot).after(alertAlpha);
            //铃铛移动动画
            set1.play(va).after(smallDot);
            set1.play(va).with(oa);
        } else {
            //同时出现
            set1.play(va).with(oa);
            //开关 小圆点动画
            set1.play(va).before(smallDot);
            //文案出现
            set1.play(alertAlpha).after(smallDot);
            // Turning off runs the reverse: bell and panel first, then the dot, then text and
            // switch. In both directions the panels swap only after the last group ends.
            set1.play(alertAlpha).with(switchAlpha);
        }


        Interpolator interpolator = new LinearInterpolator();
        // AnimatorSet.setInterpolator applies to every child, so this linear timing replaces the
        // decelerate and accelerate interpolators set in the two getters.
        set1.setInterpolator(interpolator);
        set1.start();
    }

    /**
     * Moves the overlay bell by absolute setX/setY from a 0..1 progress. Example: start x 400,
     * transition 320, mScaleX 0.6. Turning on at progress 0.5 gives x 240 and scale 0.7; at 1 it
     * gives x 80 and scale 0.4.
     */
    private ValueAnimator getBellTransitionAnim(final boolean isTurnOn) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float process = (float) animation.getAnimatedValue();
                float x;
                float y;
                float scaleX;
                float scaleY;

                if (isTurnOn) {
                    x = mBellStartX - mTransitionX * process;
                    y = mBellStartY - mTransitionY * process;
                    scaleX = 1.0f - mScaleX * process;
                    scaleY = 1.0f - mScaleY * process;
                } else {
                    x = mBellStartX + mTransitionX * process;
                    y = mBellStartY + mTransitionY * process;
                    // Turning off starts at the small scale 1 - mScaleX (0.4 in the example) and
                    // grows back to 1 while moving by plus the transition.
                    scaleX = (1.0f - mScaleX) + mScaleX * process;
                    scaleY = (1.0f - mScaleY) + mScaleY * process;
                }

                mAnimBell.setX(x);
                mAnimBell.setY(y);
                mAnimBell.setScaleX(scaleX);
                mAnimBell.setScaleY(scaleY);
            }
        });
        valueAnimator.setDuration(400);
        valueAnimator.setInterpolator(new DecelerateInterpolator(1.2f));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isTurnOn) {
                    mContainerDefault.setVisibility(View.INVISIBLE);
                } else {
                    // The default panel reappears here, while the dot and text animations still
                    // follow.
                    mContainerDefault.setVisibility(View.VISIBLE);
                    mBigBell.setVisibility(View.VISIBLE);
                    // Zeroing the text and switch keeps them hidden until alertAlpha fades them in
                    // at the end of the set.
                    mAlertTv.setAlpha(0);
                    mSwitchContainer.setAlpha(0);

                }
                Log.d("SSSSS", "onAnimationEnd: " + mAnimBell.getX() + ", " + mAnimBell.getY());
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (isTurnOn) {
                    mContainerDefault.setVisibility(View.INVISIBLE);
                    // Hidden while the overlay bell stands in for it.
                    mBigBell.setVisibility(View.INVISIBLE);
                }
                mAnimBell.setVisibility(View.VISIBLE);
                // Draws the overlay above its siblings in the same parent while it travels.
                mAnimBell.bringToFront();
            }
        });
        return valueAnimator;
    }

    /**
     * Fades and slides the settings panel. Its listener also hands the small bell's visibility
     * over to the overlay bell.
     */
    private ObjectAnimator getContainerSettingAnim(final boolean isTurnOn) {
        PropertyValuesHolder alpha;
        PropertyValuesHolder translationY;

        if (isTurnOn) {
            alpha = PropertyValuesHolder.ofFloat("alpha", 0, 1f);
            translationY = PropertyValuesHolder.ofFloat("translationY", ANIM_TRANSLATION, 0);
        } else {
            alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0);
            translationY = PropertyValuesHolder.ofFloat("translationY", 0, ANIM_TRANSLATION);
        }

        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(mContainerSetting, alpha, translationY);

        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Runs at the start of either direction. The small bell hides while the overlay
                // travels, and the panel is made visible at the turn-on start values; for
                // turn-off, the animator's own 1 and 0 take over from its first frame.
                mSmallBell.setVisibility(View.INVISIBLE);
                mContainerSetting.setAlpha(0);

                mContainerSetting.setVisibility(View.VISIBLE);
                mContainerSetting.setTranslationY(ANIM_TRANSLATION);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The small bell returns and the overlay hides. The translation reset leaves the
                // panel in place for the next turn-on, after turnOffAlert makes it invisible.
                mSmallBell.setVisibility(View.VISIBLE);
                mAnimBell.setVisibility(View.INVISIBLE);

                mContainerSetting.setTranslationY(0);
            }
        });
        oa.setInterpolator(new AccelerateInterpolator(1.2f));
        oa.setDuration(400);
        return oa;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only unchecking acts here. Checking, including a change made by turnOnAlert's
        // setChecked(true), does nothing.
        switch (buttonView.getId()) {
            case R.id.flashlight_alerts_switch:
                if (!isChecked) {
                    AnalyticsHelper.sendEvent(StatsUtil.NOTIFICATION_CATEGORY, StatsUtil.NOTIFICATION_MASTER_CLOSE);
                    // Saved before the animation, in the same order as the flashlight_alerts_item
                    // click.
                    SettingsHelper.setFlashlightAlertsOpen(getActivity().getApplicationContext(), false);
                    startSwitchAnim(false);
                }
                break;
        }
    }
}
