/*
 * Checks the rules that decide whether a ringing call from an empty number lights the torch: the
 * alerts switch, the ringer mode with its silence and ring switches, a battery floor, a time
 * window and how long the screen has been on. Each check builds a TorchLog, queues PHONE_RING_MODE
 * on a new TotalHandler, then idles the main looper and drains FlashlightController's worker
 * before reading the result. flashed turns the light off after a hit, so every check starts dark.
 * setUp resets the receivers' statics, because they outlive a single test.
 */
package com.zenrinor.abcflashlight.receivers;

import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Handler;

import com.zenrinor.abcflashlight.AppTestSupport;
import com.zenrinor.abcflashlight.util.FlashlightController;
import com.zenrinor.abcflashlight.util.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** TotalHandler.checkIfShouldFlash's rules, driven by a ringing call from an unknown number. */
@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest {

    private Application app;
    private AudioManager audio;

    /** Counts the torch turning on, from now to the end of the test. */
    public static class TorchLog extends CameraManager.TorchCallback {
        /**
         * lit opens on the first switch to on; flashes counts every switch to on, so a two-flash
         * pattern gives 2. Only changes after the constructor registers the callback are seen.
         */
        public final CountDownLatch lit = new CountDownLatch(1);
        public final AtomicInteger flashes = new AtomicInteger();

        public TorchLog() {
            RuntimeEnvironment.getApplication().getSystemService(CameraManager.class).registerTorchCallback(this, null);
        }

        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            if (enabled) {
                flashes.incrementAndGet();
                lit.countDown();
            }
        }
    }

    /** Runs the main looper; true when that lit the torch. Then turns the light off. */
    public static boolean flashed(TorchLog log) throws Exception {
        boolean lit = lit(log);
        FlashlightController.getInstance(RuntimeEnvironment.getApplication()).turnOffFlash(true);
        // dark() runs before lit is used, so the worker is drained and the off state checked even
        // when the torch never lit.
        return dark() && lit;
    }

    public static boolean lit(TorchLog log) throws Exception {
        shadowOf(getMainLooper()).idle();
        // Idling runs the queued ring message; this then waits up to 3 s for the latch and gives
        // false if the torch never lit in that time.
        return log.lit.await(3, TimeUnit.SECONDS);
    }

    /** Runs the main looper; true when the torch never lit and the worker stays idle. */
    public static boolean noFlash(TorchLog log) throws Exception {
        // dark() comes first, so whatever the ring queued on the flash worker has run before
        // flashes is read.
        return dark() && log.flashes.get() == 0;
    }

    /** Runs the main looper; true when the flash worker then runs dry, torch off. */
    public static boolean dark() throws Exception {
        shadowOf(getMainLooper()).idle();
        // sWorker is FlashlightController's private static Handler; a Runnable posted to it runs
        // after the messages queued ahead of it, so its countdown means those have finished.
        Field field = FlashlightController.class.getDeclaredField("sWorker");
        field.setAccessible(true);
        CountDownLatch done = new CountDownLatch(1);
        ((Handler) field.get(null)).post(done::countDown);
        return done.await(2, TimeUnit.SECONDS) && torchOff();
    }

    private static boolean torchOff() {
        try {
            return !AppTestSupport.torchOn();
        } catch (NullPointerException neverSwitched) {
            return true;
        }
    }

    public static void resetStatics() throws Exception {
        // Battery 0, screen off, no outgoing call and not unlocked for calling; mNewOutGoingCall
        // is private, so it is set by reflection.
        TotalReceiver.mCurrentBatteryPercent = 0;
        TotalReceiver.mScreenOn = false;
        Field outgoing = TotalReceiver.class.getDeclaredField("mNewOutGoingCall");
        outgoing.setAccessible(true);
        outgoing.set(null, false);
        PhoneStateReceiver.mIsUnlockedForCalling = false;
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpApp();
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        SettingsHelper.setFlashlightAlertsOpen(app, true);
    }

    private TorchLog ring() {
        TorchLog log = new TorchLog();
        TotalReceiver.TotalHandler handler = new TotalReceiver.TotalHandler(app);
        // An empty number is the unknown caller; the message only queues here and runs when a
        // helper idles the main looper.
        handler.setIncomingNumber("");
        handler.sendEmptyMessage(TotalReceiver.PHONE_RING_MODE);
        return log;
    }

    @Test
    public void masterSwitchAndRingerMode() throws Exception {
        assertTrue("all checks pass", flashed(ring()));
        SettingsHelper.setFlashlightAlertsOpen(app, false);
        assertTrue("alerts switch off", noFlash(ring()));
        SettingsHelper.setFlashlightAlertsOpen(app, true);

        // Each ringer mode has its own switch: silent flashes only with the silence switch on,
        // normal only with the ring switch on.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertTrue("silent, silence switch off", noFlash(ring()));
        SettingsHelper.setSilenceModeOpen(app, true);
        assertTrue("silent, silence switch on", flashed(ring()));

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        SettingsHelper.setRingModeOpen(app, false);
        assertTrue("normal, ring switch off", noFlash(ring()));

        // The ring switch stays off from above and silence goes off too, so vibrate is gated by
        // neither.
        SettingsHelper.setSilenceModeOpen(app, false);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertTrue("vibrate passes with both switches off", flashed(ring()));
    }

    @Test
    public void batteryAtOrUnderPercent() throws Exception {
        SettingsHelper.setBatteryModeOpen(app, true);
        SettingsHelper.setBatteryPercent(app, 30);
        // 15 of 50 is 30 %, equal to the floor of 30, which blocks; 31 of 100 is 31 %, over it,
        // which flashes.
        battery(15, 50);
        assertTrue("at the percent", noFlash(ring()));
        battery(31, 100);
        assertTrue("over the percent", flashed(ring()));
    }

    private void battery(int level, int scale) {
        new TotalReceiver().onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
    }

    @Test
    public void timeWindow() throws Exception {
        Calendar now = Calendar.getInstance();
        // Minutes since midnight, e.g. 14:05 gives 845.
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        SettingsHelper.setDndModeOpen(app, true);
        // A window ending before now, or starting after it just after midnight.
        int start = minutes >= 2 ? 0 : 10;
        // At 14:05 the window is 0:00 to 14:03; at 0:01, too early for that, it is 0:10 to 0:20.
        int end = minutes >= 2 ? minutes - 2 : 20;
        setWindow(start, end);
        assertTrue("outside the window", noFlash(ring()));
        // Two minutes either side of now, clamped to the day: 845 gives 843 to 847, i.e. 14:03 to
        // 14:07.
        setWindow(Math.max(minutes - 2, 0), Math.min(minutes + 2, 23 * 60 + 59));
        assertTrue("inside the window", flashed(ring()));
        setWindow(start, end);
        // The same outside window no longer blocks once its switch is off.
        SettingsHelper.setDndModeOpen(app, false);
        assertTrue("window switch off", flashed(ring()));
    }

    private void setWindow(int start, int end) {
        SettingsHelper.setStartTimeHourValue(app, start / 60);
        SettingsHelper.setStartTimeMinutesValue(app, start % 60);
        SettingsHelper.setEndTimeHourValue(app, end / 60);
        SettingsHelper.setEndTimeMinutesValue(app, end % 60);
    }

    @Test
    public void screenOn() throws Exception {
        new TotalReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        Thread.sleep(20);
        assertTrue("screen just turned on", flashed(ring()));
        // A stamp 6 s old puts the screen on past 5 s, which blocks; just after ACTION_SCREEN_ON
        // it still flashes, and after ACTION_SCREEN_OFF it flashes again.
        SettingsHelper.setScreenOnTimeStamp(app, System.currentTimeMillis() - 6000);
        assertTrue("screen on for over 5 s", noFlash(ring()));
        new TotalReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue("screen off", flashed(ring()));
    }
}
