/*
 * Checks the drawer's rate, share, more-apps, feedback and smart-locker rows, the rate-us and
 * share prompts shown on back press, and the feedback screen's send button, all through a real
 * AbcFlashLightActivity under Robolectric. Activities started by a click are read back in order
 * from the application's shadow queue through nextStarted. After each click the SettingsHelper
 * flags for rated, shared and locker-on are read to show what was saved. The red-point badges
 * follow those flags: each row's badge goes once its own flag is set, and the menu badge goes only
 * when both are set. A share only completes through pickFirstShareChannel, which drives the share
 * sheet dialog directly.
 */
package com.zenrinor.abcflashlight;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrinor.abcflashlight.util.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer rows, the rate-us dialog, the share dialog and the feedback screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareRateFeedbackTest {

    /**
     * Store listing that the rate row and the like button must open, whether in the store app or
     * in a browser.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.zenrinor.abcflashlight";
    /**
     * Developer page that the more-apps row must open.
     */
    private static final String DEVELOPER_PAGE = "https://play.google.com/store/apps/developer?id=Example+Developer";
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpApp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds and resumes the activity, then idles the looper so any work posted during start-up
     * has run before the test looks at views.
     */
    private AbcFlashLightActivity launch() {
        AbcFlashLightActivity activity = Robolectric.buildActivity(AbcFlashLightActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Pops the next intent passed to startActivity; it is null when nothing was started, which the
     * tests use to prove that a click opened nothing.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A package of com.android.vending means the page is aimed at the store app rather than at any
     * browser.
     */
    private void assertStorePage(Intent intent, String page) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals(page, intent.getDataString());
    }

    private static void assertOpens(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void click(AbcFlashLightActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static int visibility(AbcFlashLightActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Picks the first channel of the Branch share sheet that is showing. */
    private static void pickFirstShareChannel() {
        // The share click's posted work has to run before the sheet is the latest dialog.
        shadowOf(getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Compared by class name, because the sheet's class comes from the share library and is
        // not imported here.
        assertEquals("io.branch.referral.AnimatedDialog", sheet.getClass().getName());
        // The sheet's list is the first child of the dialog's content view.
        ListView list = (ListView) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        // Header rows come before the channels in the adapter, so the first channel sits at the
        // header count, which is 0 when there are no headers.
        int pos = list.getHeaderViewsCount();
        // performItemClick needs a row view, so one is built from the adapter instead of relying
        // on the list's laid-out children.
        View row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void drawerRatesSharesOpensMoreAppsAndFeedbackAndSavesLocker() {
        AbcFlashLightActivity activity = launch();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        shadowOf(getMainLooper()).idle();
        // Nothing has been rated or shared yet, so both row badges show.
        assertEquals(View.VISIBLE, visibility(activity, R.id.rate_us_red_point));
        assertEquals(View.VISIBLE, visibility(activity, R.id.share_red_point));

        click(activity, R.id.rate_us_item);
        assertStorePage(nextStarted(), STORE_PAGE);
        assertTrue(SettingsHelper.getHasRateUs(app));
        // Rating clears only its own badge; the menu badge stays because sharing is still pending.
        assertEquals(View.GONE, visibility(activity, R.id.rate_us_red_point));
        assertEquals(View.VISIBLE, visibility(activity, R.id.menu_red_point));

        click(activity, R.id.more_apps_item);
        assertStorePage(nextStarted(), DEVELOPER_PAGE);
        click(activity, R.id.feedback_item);
        assertOpens(nextStarted(), FeedbackActivity.class);

        // Each click on the locker switch flips it and stores the new value at once.
        click(activity, R.id.smart_locker_switch);
        assertTrue(SettingsHelper.isOpenSimpleLocker(app));
        click(activity, R.id.smart_locker_switch);
        assertFalse(SettingsHelper.isOpenSimpleLocker(app));

        click(activity, R.id.share_item);
        // Tapping share alone does not set the flag; it is set only after a channel is picked.
        assertFalse(SettingsHelper.getHasShare(app));
        pickFirstShareChannel();
        assertTrue(SettingsHelper.getHasShare(app));
        assertEquals(View.GONE, visibility(activity, R.id.share_red_point));
        // With both flags now set, the menu badge is gone as well.
        assertEquals(View.GONE, visibility(activity, R.id.menu_red_point));
    }

    @Test
    public void withoutStoreAppPagesOpenInBrowserAndWithoutMailAppFeedbackStays() {
        // With checkActivities on, startActivity throws for an intent that nothing resolves, so
        // with no store app installed a browser must be registered to take https views.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        AbcFlashLightActivity activity = launch();

        click(activity, R.id.rate_us_item);
        Intent page = nextStarted();
        // No package on the intent means the page fell back to any https handler, which here is
        // the registered browser.
        assertNull(page.getPackage());
        assertEquals(STORE_PAGE, page.getDataString());
        // The badge goes even when the page opens in a browser.
        assertEquals(View.GONE, visibility(activity, R.id.rate_us_red_point));
        click(activity, R.id.more_apps_item);
        page = nextStarted();
        assertNull(page.getPackage());
        assertEquals(DEVELOPER_PAGE, page.getDataString());

        // No activity handles mailto in this test, so sending must warn with a toast and keep the
        // screen open.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("Bright enough");
        feedback.findViewById(R.id.feedback_send_btn).performClick();
        assertEquals(feedback.getString(R.string.feedback_no_mail_app), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    /** Third launch, back on page 0: the activity shows its prompt dialog instead of leaving. */
    private Dialog promptByBackOnThirdLaunch(String tag) {
        // Stored as 2 before launching, so this launch is the third one, which brings up the
        // prompt.
        SettingsHelper.setOpenActivityTimes(app, 2);
        AbcFlashLightActivity activity = launch();
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The prompt is a DialogFragment found under the given tag; its dialog must already be
        // showing.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void clickIn(Dialog dialog, int id) {
        // Each prompt button must also dismiss its dialog, which clickIn asserts after idling.
        dialog.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateUsDialogLikeOpensStoreDislikeOpensFeedbackCloseChangesNothing() {
        // With share already marked done, the third-launch prompt is the rate-us one, under tag
        // RateUs.
        SettingsHelper.setHasShare(app, true);
        clickIn(promptByBackOnThirdLaunch("RateUs"), R.id.close_dialog);
        assertFalse(SettingsHelper.getHasRateUs(app));
        assertNull(nextStarted());

        // Each call launches a fresh activity with the counter set back to 2, so the prompt shows
        // again.
        clickIn(promptByBackOnThirdLaunch("RateUs"), R.id.like_it);
        assertStorePage(nextStarted(), STORE_PAGE);
        assertTrue(SettingsHelper.getHasRateUs(app));

        // Cleared so that the rate-us prompt appears again for the dislike case.
        SettingsHelper.setHasRateUs(app, false);
        clickIn(promptByBackOnThirdLaunch("RateUs"), R.id.dislike);
        assertOpens(nextStarted(), FeedbackActivity.class);
        // Dislike counts as answered: the flag is set just as it is for like.
        assertTrue(SettingsHelper.getHasRateUs(app));
    }

    @Test
    public void shareDialogLikeOpensSheetDislikeOpensFeedbackCloseChangesNothing() {
        // Share is not marked done here, so the prompt is the share one, under tag Share.
        clickIn(promptByBackOnThirdLaunch("Share"), R.id.close_dialog);
        assertFalse(SettingsHelper.getHasShare(app));
        assertNull(nextStarted());

        Dialog prompt = promptByBackOnThirdLaunch("Share");
        clickIn(prompt, R.id.like_it);
        // Like only opens the sheet; the flag waits until a channel is picked.
        assertFalse(SettingsHelper.getHasShare(app));
        pickFirstShareChannel();
        assertTrue(SettingsHelper.getHasShare(app));

        SettingsHelper.setHasShare(app, false);
        clickIn(promptByBackOnThirdLaunch("Share"), R.id.dislike);
        assertOpens(nextStarted(), FeedbackActivity.class);
        assertTrue(SettingsHelper.getHasShare(app));
    }

    @Test
    public void feedbackRefusesEmptyTextAndMailsFilledText() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText text = (EditText) feedback.findViewById(R.id.feedback_content_et);
        // Spaces alone are refused just like empty text, with no mail started.
        text.setText("   ");
        feedback.findViewById(R.id.feedback_send_btn).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertNull(nextStarted());

        text.setText("Bright enough");
        feedback.findViewById(R.id.feedback_send_btn).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address comes from the feedback_email string and is sent as a mailto URI.
        assertEquals("mailto:" + feedback.getString(R.string.feedback_email), mail.getDataString());
        assertEquals("ABC Flashlight 1.0 feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Bright enough", mail.getStringExtra(Intent.EXTRA_TEXT));
        // After handing the mail off, the screen finishes.
        assertTrue(feedback.isFinishing());
    }
}
