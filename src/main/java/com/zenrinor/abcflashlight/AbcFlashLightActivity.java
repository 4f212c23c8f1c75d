/*
 * Runs the app's main screen: a toolbar with a side drawer, a two-page pager with dot indicators,
 * and drawer items for rating, sharing, more apps, feedback and a smart-locker switch. onCreate
 * starts the background service, adds one to a stored launch counter, and shows red dots for share
 * or rate until SettingsHelper records that the user has done them. Back presses step out in
 * order: drawer, pushed fragment, second page. After that, every third launch may show a share or
 * rate prompt instead of exiting. Permission results push call or SMS screens onto the back stack
 * and hide the dots, and leaving the activity turns the flash off.
 */
package com.zenrinor.abcflashlight;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.abcflashlight.adapter.FlashlightFragmentAdapter;
import com.zenrinor.abcflashlight.fragment.FlashlightSettingsFragment;
import com.zenrinor.abcflashlight.fragment.IncomingCallFragment;
import com.zenrinor.abcflashlight.fragment.IncomingSmsFragment;
import com.zenrinor.abcflashlight.fragment.RateUsFragment;
import com.zenrinor.abcflashlight.fragment.ShareDialogFragment;
import com.zenrinor.abcflashlight.model.FlashlightSettingDao;
import com.zenrinor.abcflashlight.service.AbcFlashlightService;
import com.zenrinor.abcflashlight.share.ShareDialog;
import com.zenrinor.abcflashlight.util.AnalyticsHelper;
import com.zenrinor.abcflashlight.util.BasicFontUtil;
import com.zenrinor.abcflashlight.util.FlashlightController;
import com.zenrinor.abcflashlight.util.FlashlightUtilities;
import com.zenrinor.abcflashlight.util.SettingsHelper;
import com.zenrinor.abcflashlight.util.StatsUtil;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

/**
 * Acts as its own listener for drawer menu items, pager pages, clickable views, the share dialog
 * and the smart-locker switch, so each callback below branches on a view id or a page position.
 */
public class AbcFlashLightActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener, OnShareItemClickedListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "AbcFlashLightActivity";
    private TextView mVersionName;
    private ViewPager mViewPager;
    private ImageView mIndicatorOne;
    private ImageView mIndicatorTwo;
    private SwitchCompat mSmartLockerSwitch;
    /**
     * Instance constants whose only job is to be distinct values for getCurrentStatus to return
     * and onBackPressed to switch on.
     */
    private final int STATUS_NORMAL = 1;
    private final int STATUS_SHOW_SHARE_DIALOG = 2;
    private final int STATUS_SHOW_RATE_US_DIALOG = 3;
    /**
     * Last status computed in onBackPressed.
     */
    private int mCurrStatus;
    /**
     * The three red-dot views; the menu dot stays visible while either the share dot or the rate
     * dot is still pending.
     */
    private View mRateUsRedPoint;
    private View mShareRedPoint;
    private View mMenuRedPoint;
    /**
     * Set when a back press shows a share or rate prompt and never cleared in this class, so one
     * activity instance prompts at most once; the next back press then exits.
     */
    private boolean mHasShowDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status-bar flag exists only from KitKat onward, so older devices keep
        // the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Lets the layout draw under the status and navigation bars.
        drawer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);

        // Runs after the toggle becomes the drawer listener so the toolbar icon matches the
        // drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Runs on every onCreate; starting a service that is already running only delivers another
        // start command to it.
        Intent intent = new Intent(getApplicationContext(), AbcFlashlightService.class);
        startService(intent);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        FragmentManager fragmentManager = getSupportFragmentManager();


        mViewPager.addOnPageChangeListener(this);
        FlashlightFragmentAdapter flashlightFragmentAdapter = new FlashlightFragmentAdapter(fragmentManager);

        mViewPager.setAdapter(flashlightFragmentAdapter);
        mVersionName = (TextView) findViewById(R.id.tv_version);
        mVersionName.setText("v" + getVersionName());
        mVersionName.setOnClickListener(this);

        mIndicatorOne = (ImageView) findViewById(R.id.indicator_one);
        mIndicatorTwo = (ImageView) findViewById(R.id.indicator_two);

        mIndicatorOne.setOnClickListener(this);
        mIndicatorTwo.setOnClickListener(this);
        SettingsHelper.setScreenOnTimeStamp(this, System.currentTimeMillis());
        mViewPager.setCurrentItem(0);
        findViewById(R.id.rate_us_item).setOnClickListener(this);
        findViewById(R.id.share_item).setOnClickListener(this);
        findViewById(R.id.more_apps_item).setOnClickListener(this);
        findViewById(R.id.feedback_item).setOnClickListener(this);
        mSmartLockerSwitch = (SwitchCompat) findViewById(R.id.smart_locker_switch);
        // The switch is set from the stored value before its listener is attached further down, so
        // this initial setChecked does not fire onCheckedChanged, send an analytics event or
        // rewrite the setting.
        mSmartLockerSwitch.setChecked(SettingsHelper.isOpenSimpleLocker(getApplicationContext()));
        mRateUsRedPoint = findViewById(R.id.rate_us_red_point);
        mShareRedPoint = findViewById(R.id.share_red_point);
        mMenuRedPoint = findViewById(R.id.menu_red_point);
        if (!SettingsHelper.getHasRateUs(getApplicationContext())) {
            mRateUsRedPoint.setVisibility(View.VISIBLE);

        }
        if (!SettingsHelper.getHasShare(getApplicationContext())) {
            mShareRedPoint.setVisibility(View.VISIBLE);
        }
        // Example: shared but not rated gives a hidden share dot, a visible rate dot and a visible
        // menu dot.
        if (!SettingsHelper.getHasShare(getApplicationContext()) || !SettingsHelper.getHasRateUs(getApplicationContext())) {
            mMenuRedPoint.setVisibility(View.VISIBLE);
        }
        // Counts every onCreate, including recreation after a configuration change;
        // getCurrentStatus reads this count.
        setCurrentOpenActivityTimes();
        // Runs after all views are inflated so the font reaches the whole drawer tree.
        BasicFontUtil.updateChildViewFont((ViewGroup) findViewById(R.id.drawer_layout));
        mSmartLockerSwitch.setOnCheckedChangeListener(this);
    }

    private void setCurrentOpenActivityTimes() {
        int currTimes = SettingsHelper.getOpenActivityTimes(getApplicationContext()) + 1;
        Log.d(TAG, "open Activity times:" + currTimes);
        SettingsHelper.setOpenActivityTimes(getApplicationContext(), currTimes);
    }

    /**
     * Chooses what a final back press does from the stored launch count. If the user has not both
     * shared and rated, and no prompt was shown yet, a count divisible by 3 picks share first,
     * then rate. Example: at count 6, not shared gives SHARE; shared but not rated gives RATE;
     * count 7 gives NORMAL.
     */
    private int getCurrentStatus() {
        int status = STATUS_NORMAL;

        if ((!SettingsHelper.getHasShare(getApplicationContext()) || !SettingsHelper.getHasRateUs(getApplicationContext())) && !mHasShowDialog) {
            int currTimes = SettingsHelper.getOpenActivityTimes(getApplicationContext());
            if (currTimes % 3 == 0) {
                if (!SettingsHelper.getHasShare(getApplicationContext())) {
                    status = STATUS_SHOW_SHARE_DIALOG;
                } else if (!SettingsHelper.getHasRateUs(getApplicationContext())) {
                    status = STATUS_SHOW_RATE_US_DIALOG;
                }
            }
        }
        return status;
    }

    public void showIndicator() {
        mIndicatorOne.setVisibility(View.VISIBLE);
        mIndicatorTwo.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the dots' layout space, so the pager layout does not shift while a fragment
     * covers it.
     */
    public void hideIndicator() {
        mIndicatorOne.setVisibility(View.INVISIBLE);
        mIndicatorTwo.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Falls back to "1.0" when the package lookup throws.
     */
    private String getVersionName() {
        String versionName = "1.0";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Each press undoes one level, checked in this order: close the drawer, pop a pushed fragment,
     * go back from page 1 to page 0, and only then exit or prompt. Example: with the drawer
     * closed, no fragment and page 1 showing, the first press moves to page 0 and the next one
     * exits or prompts.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            // Pushed fragments hide the dots when added in onRequestPermissionsResult, so popping
            // one must show them again.
            showIndicator();
        } else if (mViewPager.getCurrentItem() == 1) {
            mViewPager.setCurrentItem(0);
        } else {
            mCurrStatus = getCurrentStatus();
            switch (mCurrStatus) {
                case STATUS_NORMAL:
                    super.onBackPressed();
                    break;
                case STATUS_SHOW_SHARE_DIALOG:
                    ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
                    shareDialogFragment.show(getSupportFragmentManager(), "Share");
                    mHasShowDialog = true;
                    break;
                case STATUS_SHOW_RATE_US_DIALOG:
                    RateUsFragment rateUsFragment = new RateUsFragment();
                    rateUsFragment.show(getSupportFragmentManager(), "RateUs");
                    mHasShowDialog = true;
                    break;
            }

        }
    }


    public void setActionBarTitle(String title) {

    }


    /**
     * Handles the request codes defined in FlashlightSettingsFragment. The call and SMS codes open
     * their screen whether the permission was granted or denied; a grant only adds reloading
     * contacts and caching counts first. The plain contacts code reloads contacts without checking
     * the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // commitAllowingStateLoss is used below because this callback can arrive after the
        // activity state has been saved, where a plain commit would throw IllegalStateException.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (requestCode) {
            case FlashlightSettingsFragment.READ_CONTACTS_ONE: {
                boolean accessAccepted = false;
                // grantResults is empty when the permission request was cancelled
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    accessAccepted = true;
                }
                if (accessAccepted) {
                    Log.d(TAG, "onRequestPermissionsResult: ");
                    // Contacts are reloaded before the count is cached, so the new call screen
                    // sees the freshly granted data.
                    FlashlightSettingDao.getInstance(getApplicationContext()).reloadContacts();
                    SettingsHelper.setContactCount(AbcFlashLightActivity.this, FlashlightUtilities.getContactCount(getApplicationContext()));
                }
                setActionBarTitle("");
                IncomingCallFragment incomingCallFragment = new IncomingCallFragment();
                ft.replace(R.id.content, incomingCallFragment, "IncomingCall");
                // Added to the back stack so onBackPressed pops this screen and restores the dots.
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                hideIndicator();
                break;
            }
            case FlashlightSettingsFragment.READ_CONTACTS_TWO: {
                dealWithPermissions(permissions, grantResults);
                setActionBarTitle("");
                IncomingSmsFragment incomingSmsFragment = new IncomingSmsFragment();
                ft.replace(R.id.content, incomingSmsFragment, "IncomingSms");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                hideIndicator();
                break;
            }
            case FlashlightSettingsFragment.READ_CONTACTS: {
                FlashlightSettingDao.getInstance(getApplicationContext()).reloadContacts();
                break;
            }
        }
    }

    /**
     * Walks the parallel arrays, where index i of grantResults belongs to permissions[i]. Each
     * granted permission refreshes its own cached count, and denied or unrelated entries are
     * skipped. Example: contacts granted and SMS denied refreshes only the contact data.
     */
    private void dealWithPermissions(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            // Manifest here resolves to android.Manifest because the single-type import shadows
            // this package's own Manifest class.
            if (Manifest.permission.READ_CONTACTS.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                FlashlightSettingDao.getInstance(getApplicationContext()).reloadContacts();
                SettingsHelper.setContactCount(AbcFlashLightActivity.this, FlashlightUtilities.getContactCount(getApplicationContext()));
            } else if (Manifest.permission.READ_SMS.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                SettingsHelper.setSmsCount(AbcFlashLightActivity.this, FlashlightUtilities.getSmsCount(getApplicationContext()));
            }
        }
    }

    /**
     * Every drawer item just closes the drawer; returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Opens the developer listing URL with the intent limited to the store app package. If
     * startActivity throws, for example ActivityNotFoundException when that app is absent, the
     * catch retries without the package so any app that handles the URL can open it.
     */
    private void gotoJccyDeveloperPage() {
        Uri uri;
        Intent intent;
        try {
            String gpUrl = "https://play.google.com/store/apps/developer?id=Example+Developer";
            uri = Uri.parse(gpUrl);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            String gpUrl = "https://play.google.com/store/apps/developer?id=Example+Developer";
            uri = Uri.parse(gpUrl);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Same two-step launch as gotoJccyDeveloperPage, but it opens this app's own store listing.
     */
    private void gotoFlashlightMasterRateUsPage() {
        Uri uri;
        Intent intent;
        try {
            String gpUrl = "https://play.google.com/store/apps/details?id=com.zenrinor.abcflashlight";
            uri = Uri.parse(gpUrl);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            String gpUrl = "https://play.google.com/store/apps/details?id=com.zenrinor.abcflashlight";
            uri = Uri.parse(gpUrl);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Only positions 0 and 1 exist, and each selection moves the highlighted image to the matching
     * dot.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            mIndicatorOne.setImageResource(R.drawable.ic_indicator_current);
            mIndicatorTwo.setImageResource(R.drawable.ic_indicator);
        } else if (position == 1) {
            mIndicatorTwo.setImageResource(R.drawable.ic_indicator_current);
            mIndicatorOne.setImageResource(R.drawable.ic_indicator);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_us_item: {
                AnalyticsHelper.sendEvent(StatsUtil.SIDEBAR_CATEGORY, StatsUtil.RATE_US);
                gotoFlashlightMasterRateUsPage();
                // Stores the rated flag as soon as the store page is launched, whether or not the
                // user actually rates, which hides the rate dot for good.
                SettingsHelper.setHasRateUs(this, true);
                notifyRateUsRedPointVisibility();
                break;
            }
            // Opening the dialog does not clear the share dot; it is cleared only when the dialog
            // reports a chosen item through onShareItemClicked.
            case R.id.share_item: {
                AnalyticsHelper.sendEvent(StatsUtil.SIDEBAR_CATEGORY, StatsUtil.SHARE);
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.setOnShareItemClickedListener(this);
                shareDialog.show();
                break;
            }
            case R.id.more_apps_item: {
                AnalyticsHelper.sendEvent(StatsUtil.SIDEBAR_CATEGORY, StatsUtil.MORE_APPS);
                gotoJccyDeveloperPage();
                break;
            }
            case R.id.feedback_item: {
                AnalyticsHelper.sendEvent(StatsUtil.SIDEBAR_CATEGORY, StatsUtil.FEEDBACK);
                Intent feedBackIntent = new Intent(getApplicationContext(), FeedbackActivity.class);
                feedBackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(feedBackIntent);
                break;
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Turns the flash off when the activity is destroyed so the light is not left running.
        FlashlightController.getInstance(getApplicationContext()).turnOffFlash(true);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Starts the Branch session with the launching intent's data URI before super.onStart; the
        // callback only logs the referring parameters or the error message.
        Branch branch = Branch.getInstance();
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Log.d(TAG, "onInitFinished: " + referringParams);
                } else {
                    Log.d(TAG, "Branch: " + error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
        super.onStart();
    }

    /**
     * Called back from the ShareDialog registered in onClick; it stores the share flag, so the dot
     * stays hidden on later launches too.
     */
    @Override
    public void onShareItemClicked() {
        Log.d(TAG, "onShareItemClicked:  has share");
        SettingsHelper.setHasShare(getApplicationContext(), true);
        mShareRedPoint.setVisibility(View.GONE);
        notifyMenuRedPointVisibility();
    }

    /**
     * Only hides the menu dot once both flags are stored; nothing here makes it visible again.
     */
    public void notifyMenuRedPointVisibility() {
        if (SettingsHelper.getHasRateUs(getApplicationContext()) && SettingsHelper.getHasShare(getApplicationContext())) {
            mMenuRedPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Only hides the dots and does not store the share flag, so the caller must store it or
     * onCreate shows the dot again on the next launch.
     */
    public void notifyShareRedPointVisibility() {
        mShareRedPoint.setVisibility(View.GONE);
        notifyMenuRedPointVisibility();
    }

    /**
     * Like notifyShareRedPointVisibility it does not store the flag; onClick stores the rated flag
     * just before calling it.
     */
    public void notifyRateUsRedPointVisibility() {
        mRateUsRedPoint.setVisibility(View.GONE);
        notifyMenuRedPointVisibility();

    }

    /**
     * Only the smart-locker switch is handled, and every toggle is stored immediately.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.smart_locker_switch:
                AnalyticsHelper.sendEvent(StatsUtil.SIDEBAR_CATEGORY, StatsUtil.SMART_LOCKER);
                SettingsHelper.setOpenSimpleLocker(getApplicationContext(), isChecked);
                break;
        }

    }
}
