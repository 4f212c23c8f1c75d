/*
 * Exercises SimpleLockerActivity as started through its static start method: the clock, date and
 * background it shows, its flashlight and camera buttons, the right swipe that opens the camera,
 * closing on the home key, and the ad card's drag rules. Gestures are built as MotionEvents and
 * fed to the parent container. The main looper is advanced between moves so the swipe layout sees
 * real elapsed time, and settle then runs the layout's scroll animation to its end. Hiding the ad
 * is kept as a stored timestamp under ADS_KEY, and the count of AdUtil log lines shows whether a
 * new locker asked for an ad.
 */
package com.zenrinor.abcflashlight;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.abcflashlight.util.SettingsHelper;
import com.zenrinor.abcflashlight.view.DragAdViewLayout;
import com.zenrinor.abcflashlight.view.SwipeBackLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The smart locker as TotalReceiver opens it, then its swipe and ad-card drag rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.WallpaperShadow.class)
public class SimpleLockerTest {

    /**
     * Preference key for the time in milliseconds when the card was last dragged away; it reads 0
     * when that never happened.
     */
    private static final String ADS_KEY = "SHOW_SIMPLE_LOCKER_ADS_KEY";
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpApp();
        app = RuntimeEnvironment.getApplication();
        SettingsHelper.setOpenSimpleLocker(app, true);
    }

    /** Starts the locker the way TotalReceiver does and lets the ad stand-in answer. */
    private SimpleLockerActivity startLocker() {
        // start only calls startActivity, so the started intent is taken from the queue and its
        // activity is built by hand from that same intent.
        SimpleLockerActivity.start(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleLockerActivity.class.getName(), started.getComponent().getClassName());
        SimpleLockerActivity locker = Robolectric.buildActivity(SimpleLockerActivity.class, started).setup().get();
        shadowOf(getMainLooper()).idle();
        return locker;
    }

    @Test
    public void lockerShowsTimeOpensAppAndCameraAndClosesOnHome() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
        // The minute may tick during start-up, so the text for either the minute before or the
        // minute after is accepted.
        Date before = new Date();
        SimpleLockerActivity locker = startLocker();
        Date after = new Date();
        String time = ((TextView) locker.findViewById(R.id.battery_time)).getText().toString();
        String date = ((TextView) locker.findViewById(R.id.battery_date)).getText().toString();
        assertTrue(time, Arrays.asList(timeFormat.format(before), timeFormat.format(after)).contains(time));
        assertTrue(date, Arrays.asList(dateFormat.format(before), dateFormat.format(after)).contains(date));
        assertNotNull(((ImageView) locker.findViewById(R.id.battery_main_layout_bg)).getDrawable());
        // No ad from the stand-in: the card stays hidden.
        assertEquals(View.GONE, locker.findViewById(R.id.battery_main_drag_layout).getVisibility());

        locker.findViewById(R.id.simple_locker_flash).performClick();
        Intent flash = shadowOf(app).getNextStartedActivity();
        assertEquals(AbcFlashLightActivity.class.getName(), flash.getComponent().getClassName());

        locker.findViewById(R.id.simple_locker_camera).performClick();
        // Without the permission, the camera button only requests CAMERA.
        assertEquals(Manifest.permission.CAMERA, shadowOf(locker).getLastRequestedPermission().requestedPermissions[0]);
        // Only the permission request is started, not the camera.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Granting the permission and then replaying the result callback by hand is what starts
        // the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        locker.onRequestPermissionsResult(shadowOf(locker).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());

        // Swipe right past 0.3 of the width: the camera opens; a tap on the container snaps back.
        SwipeBackLayout swipe = locker.getSwipeBackLayout();
        View content = swipe.getChildAt(0);
        // Half the width is past the 0.3 threshold; for example, a width of 480 gives a threshold
        // of 144 and a swipe of 240.
        swipe(locker, 10, 150, swipe.getWidth() / 2);
        // CAMERA was granted above, so this time the swipe opens the camera directly.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
        settle(swipe);
        // Once settled fully open, the content sits one full width to the right and the container
        // shows the camera background.
        assertEquals(swipe.getWidth(), content.getLeft());
        assertEquals(R.drawable.simple_locker_camera_bg, shadowOf(locker.getParentContainer().getBackground()).getCreatedFromResId());
        // A tap on the container while it is open brings the content back to 0.
        tap(locker, 10, 150);
        assertEquals(0, content.getLeft());

        // A close-dialogs broadcast with reason recentapps leaves the locker running; only homekey
        // finishes it.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(getMainLooper()).idle();
        assertFalse(locker.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(getMainLooper()).idle();
        assertTrue(locker.isFinishing());
    }

    @Test
    public void shortSwipeSettlesBackAndSwipeOnVisibleAdCardDoesNotMoveContent() {
        SimpleLockerActivity locker = startLocker();
        SwipeBackLayout swipe = locker.getSwipeBackLayout();
        View content = swipe.getChildAt(0);
        // 20 pixels short of the threshold; for example, a width of 480 gives 144 - 20 = 124.
        int shortDistance = (int) (swipe.getWidth() * 0.3f) - 20;
        swipe(locker, 10, 150, shortDistance);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(locker.isFinishing());
        // Right after the release, before settling, the content is still offset.
        assertTrue(content.getLeft() > 0);
        settle(swipe);
        assertEquals(0, content.getLeft());
        // Back at 0, the container returns to the transparent background.
        assertEquals(R.drawable.transparent_bg, shadowOf(locker.getParentContainer().getBackground()).getCreatedFromResId());

        // Without CAMERA, a full swipe asks for it, as the camera icon does, and opens no camera.
        swipe(locker, 10, 150, swipe.getWidth() / 2);
        assertEquals(Manifest.permission.CAMERA, shadowOf(locker).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(shadowOf(app).getNextStartedActivity().getAction()));
        settle(swipe);
        // The tap closes the swipe again before the card case.
        tap(locker, 10, 150);

        // A loaded ad shows the card; a swipe that starts on it is left to the card.
        View card = locker.findViewById(R.id.battery_main_drag_layout);
        // Made visible by hand, as a loaded ad would make it.
        card.setVisibility(View.VISIBLE);
        shadowOf(getMainLooper()).idle();
        int[] at = new int[2];
        card.getLocationInWindow(at);
        int[] base = new int[2];
        locker.getParentContainer().getLocationInWindow(base);
        // The events go to the container, so the card's window position is turned into container
        // coordinates: 10 pixels in from the card's left edge and halfway down its height.
        int x = at[0] - base[0] + 10;
        int y = at[1] - base[1] + card.getHeight() / 2;
        swipe(locker, x, y, swipe.getWidth() / 2);
        settle(swipe);
        // Content stays at 0 and nothing is started.
        assertEquals(0, content.getLeft());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void adCardDragOpenClicksItAndDragAwayHidesAdsForADay() {
        // Clears the log so the AdUtil count starts from 0 for this test.
        ShadowLog.clear();
        SimpleLockerActivity locker = startLocker();
        // One ad request is logged by this locker start.
        assertEquals(1, ShadowLog.getLogsForTag("AdUtil").size());
        DragAdViewLayout card = (DragAdViewLayout) locker.findViewById(R.id.battery_main_drag_layout);
        card.setVisibility(View.VISIBLE);
        final boolean[] clicked = {false};
        // As the ad registers the card for its click.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });

        // A short upward drag (down at 50, move to 0, up at -20) counts as a click on the card,
        // not as a dismissal.
        drag(card, 50, 0, -20);
        assertTrue(clicked[0]);
        assertEquals(View.VISIBLE, card.getVisibility());
        // The click stores no timestamp.
        assertEquals(0L, SettingsHelper.getPreferenceLong(app, ADS_KEY, 0));

        long before = System.currentTimeMillis();
        // A downward drag (down at 50, move to 100, up at 120) hides the card and stores the
        // current time.
        drag(card, 50, 100, 120);
        long stored = SettingsHelper.getPreferenceLong(app, ADS_KEY, 0);
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(stored >= before && stored <= System.currentTimeMillis());

        // A new locker within the day asks for no ad; one after the day asks again.
        startLocker();
        // Still 1: within a day of the stored time, the new locker logs no ad request.
        assertEquals(1, ShadowLog.getLogsForTag("AdUtil").size());
        // Backdates the stamp by a day plus a minute, 86400000 + 60000 ms, so the day has passed.
        SettingsHelper.setPreferenceLong(app, ADS_KEY, System.currentTimeMillis() - 86400000L - 60000L);
        startLocker();
        assertEquals(2, ShadowLog.getLogsForTag("AdUtil").size());
    }

    /**
     * Moves in 20-pixel steps with 10 ms of looper time between them, so the drag looks gradual;
     * the last step is clamped to the distance, so 124 gives moves at 20, 40 and so on up to 120,
     * then 124.
     */
    private static void swipe(SimpleLockerActivity locker, int x, int y, int distance) {
        View target = locker.getParentContainer();
        long down = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        int dx = 0;
        while (dx < distance) {
            dx = Math.min(distance, dx + 20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx, y, 0));
        }
        // A pause before lifting, so the release is not a fling.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + distance, y, 0));
    }

    /**
     * Down and up at the same point, 50 ms apart, with no move between them, read as a tap.
     */
    private static void tap(SimpleLockerActivity locker, int x, int y) {
        View target = locker.getParentContainer();
        long down = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs 100 frames of 20 ms each, 2 s in all, calling computeScroll on each frame so the
     * scroller reaches its end.
     */
    private static void settle(SwipeBackLayout swipe) {
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            swipe.computeScroll();
        }
    }

    /**
     * Sends three events straight to the card at x 10, varying only y, without going through the
     * container.
     */
    private static void drag(View card, int downY, int moveY, int upY) {
        long down = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, downY, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 10, moveY, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 10, upY, 0));
    }
}
