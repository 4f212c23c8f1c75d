/*
 * Exercises the main activity's start, back handling and flash-alert panel. Every launch resolves
 * the package manager's launch intent, builds a fresh activity and runs the main looper.
 * SettingsHelper values set between launches decide which red points show and which dialog back
 * brings up. Time is advanced with idleFor on the paused main looper, so panel changes and the
 * drawer slide are stepped through simulated time rather than waited out.
 */
package com.zenrinor.abcflashlight;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.abcflashlight.fragment.FlashlightCategoriesFragment;
import com.zenrinor.abcflashlight.fragment.FlashlightSettingsFragment;
import com.zenrinor.abcflashlight.fragment.RateUsFragment;
import com.zenrinor.abcflashlight.fragment.ShareDialogFragment;
import com.zenrinor.abcflashlight.service.AbcFlashlightService;
import com.zenrinor.abcflashlight.util.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpApp();
        app = RuntimeEnvironment.getApplication();
    }

    private AbcFlashLightActivity launch() {
        // The launcher entry, as the package manager resolves it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AbcFlashLightActivity.class.getName(), launch.getComponent().getClassName());
        AbcFlashLightActivity activity = Robolectric.buildActivity(AbcFlashLightActivity.class, launch).setup().get();
        // idleFor(0) runs only the tasks already due.
        idle(0);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int res(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void assertVisible(boolean visible, AbcFlashLightActivity a, int... ids) {
        for (int id : ids) {
            assertEquals(visible, a.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void j1StartShowsMainScreenStartsServiceAndCountsLaunch() throws Exception {
        AbcFlashLightActivity a = launch();
        assertTrue(a.getSupportActionBar() != null && a.findViewById(R.id.toolbar) instanceof Toolbar);
        assertTrue(a.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        List<Fragment> pages = a.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof FlashlightCategoriesFragment && pages.get(1) instanceof FlashlightSettingsFragment);
        assertVisible(true, a, R.id.indicator_one, R.id.indicator_two);
        pager.setCurrentItem(1, false);
        // On page 1 the first indicator is plain and the second marked current.
        assertEquals(R.drawable.ic_indicator, res((ImageView) a.findViewById(R.id.indicator_one)));
        assertEquals(R.drawable.ic_indicator_current, res((ImageView) a.findViewById(R.id.indicator_two)));

        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The version text is "v" followed by the package's versionName.
        assertEquals("v" + versionName, ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        // With neither rate-us nor share done, all three red points show.
        assertVisible(true, a, R.id.rate_us_red_point, R.id.share_red_point, R.id.menu_red_point);

        // getNextStartedService returns the oldest recorded start, here AbcFlashlightService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AbcFlashlightService.class.getName(), service.getComponent().getClassName());
        // Settings are not reset between launches in a test, so the counter goes 1 here and 2
        // after the next launch.
        assertEquals(1, SettingsHelper.getOpenActivityTimes(app));

        SettingsHelper.setHasRateUs(app, true);
        SettingsHelper.setHasShare(app, true);
        a = launch();
        // With both rate-us and share set, the menu's red point is hidden too.
        assertVisible(false, a, R.id.rate_us_red_point, R.id.share_red_point, R.id.menu_red_point);
        assertEquals(2, SettingsHelper.getOpenActivityTimes(app));
    }

    @Test
    public void j16BackClosesDrawerPopsScreenTurnsPageThenAsksOnceOnThirdLaunch() throws Exception {
        SettingsHelper.setFlashlightAlertsOpen(app, true);
        AbcFlashLightActivity a = launch();
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        // No frames are drawn here, so the drawer's slide is stepped as drawing would step it.
        for (int i = 0; i < 60 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            idle(16);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Back only closed the drawer; the activity keeps running.
        assertFalse(a.isFinishing());

        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        idle(0);
        a.findViewById(R.id.advanced_settings).performClick();
        idle(0);
        // The advanced screen hides the page indicators; back pops it, restores them and stays on
        // page 1.
        assertVisible(false, a, R.id.indicator_one, R.id.indicator_two);
        a.onBackPressed();
        idle(0);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("AdvancedSettings"));
        assertVisible(true, a, R.id.indicator_one, R.id.indicator_two);
        assertEquals(1, pager.getCurrentItem());

        // On page 1, back turns to page 0 instead of leaving.
        a.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(a.isFinishing());
        // First launch: no dialog, back leaves.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // Third launch, not yet shared: the share dialog once, then back leaves.
        SettingsHelper.setOpenActivityTimes(app, 2);
        assertBackAsksOnceThenLeaves(launch(), "Share", ShareDialogFragment.class);
        // Sixth launch, shared but not rated: rate-us instead.
        SettingsHelper.setHasShare(app, true);
        // The launch makes the count 6.
        SettingsHelper.setOpenActivityTimes(app, 5);
        assertBackAsksOnceThenLeaves(launch(), "RateUs", RateUsFragment.class);
    }

    private static void assertBackAsksOnceThenLeaves(AbcFlashLightActivity a, String tag, Class<?> type) {
        a.onBackPressed();
        idle(0);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(type.isInstance(dialog));
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(a.isFinishing());
        // The dialog is closed with its own back; the next back on the activity leaves without
        // asking again.
        dialog.getDialog().onBackPressed();
        idle(0);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void j4TurnOnShowsSettingsPanelAndSwitchTurnsItOff() throws Exception {
        AbcFlashLightActivity a = launch();
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1, false);

        a.findViewById(R.id.flash_alerts_turn_on).performClick();
        // 1500 ms of simulated time lets the panel finish changing before visibility is read.
        idle(1500);
        assertVisible(true, a, R.id.settings_content);
        assertVisible(false, a, R.id.open_settings);
        assertTrue(SettingsHelper.getFlashlightAlertsOpen(app));

        ((SwitchCompat) a.findViewById(R.id.flashlight_alerts_switch)).performClick();
        // The switch writes the setting at once; the views change only after the looper is idled.
        assertFalse(SettingsHelper.getFlashlightAlertsOpen(app));
        idle(1500);
        assertVisible(true, a, R.id.open_settings, R.id.flash_alerts_turn_on);
        assertVisible(false, a, R.id.settings_content);
    }
}
