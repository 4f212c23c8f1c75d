/*
 * Checks the torch screen of the main activity: tapping on and off, dragging the switch knob, and
 * the blinking modes. Each state check drains the FlashlightController worker and idles the main
 * looper. It then compares the shadow camera's torch state with the torch image and the light
 * overlay's alpha. Blinking is measured in real time by sampling the torch state. setUp resets the
 * singletons through AppTestSupport, and tearDown turns the flash off and drains the worker so no
 * loop outlives the test.
 */
package com.zenrinor.abcflashlight;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenrinor.abcflashlight.util.FlashlightController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {
    private AbcFlashLightActivity a;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpApp();
        a = Robolectric.buildActivity(AbcFlashLightActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        FlashlightController.getInstance(a).turnOffFlash(false);
        AppTestSupport.awaitFlashWorker();
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static int res(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private int bg(int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void assertLight(boolean on) throws Exception {
        // The worker is drained first so any UI update it posts is already queued when the main
        // looper is idled.
        AppTestSupport.awaitFlashWorker();
        shadowOf(getMainLooper()).idle();
        assertEquals(on, AppTestSupport.torchOn());
        assertEquals(on ? R.drawable.trouch_top_on : R.drawable.trouch_top_off, res((ImageView) a.findViewById(R.id.torch_top)));
        // The light overlay is fully opaque, alpha 255, when on and transparent, alpha 0, when
        // off.
        assertEquals(on ? 255 : 0, ((ImageView) a.findViewById(R.id.light_on)).getDrawable().getAlpha());
    }

    /** How often the torch changes state within the given time. */
    private static int torchChanges(long millis) throws InterruptedException {
        boolean last = AppTestSupport.torchOn();
        int changes = 0;
        // Samples every 10 ms of wall time, so a change shorter than that can be missed; e.g. 1500
        // ms gives about 150 samples.
        for (long end = System.nanoTime() + millis * 1000000L; System.nanoTime() < end; ) {
            Thread.sleep(10);
            if (AppTestSupport.torchOn() != last) {
                // Flipping last keeps the count right without reading the torch a second time.
                last = !last;
                changes++;
            }
        }
        return changes;
    }

    /** Drags the switch knob by dy pixels with touch events sent to the drag layout. */
    private void drag(float dy) {
        View layout = a.findViewById(R.id.layout_dragview);
        Rect knob = new Rect();
        // Events are built in window coordinates from the knob's centre, then shifted by the
        // layout's window position into its own coordinates.
        a.findViewById(R.id.btn_switch).getGlobalVisibleRect(knob);
        int[] at = new int[2];
        layout.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Twelve events: DOWN at the knob centre, ten MOVEs a tenth of dy apart, then UP at full
        // dy; e.g. dy 200 moves to 20, 40, up to 200.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t, action, knob.centerX(), knob.centerY() + dy * Math.min(i, 10) / 10, 0);
            e.offsetLocation(-at[0], -at[1]);
            layout.dispatchTouchEvent(e);
        }
        // 500 ms of simulated time lets the knob's snap finish before positions are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void j2TapAndDragTurnTheTorchOnAndOff() throws Exception {
        tap(R.id.on_text);
        assertLight(true);
        tap(R.id.off_text);
        assertLight(false);

        View knob = a.findViewById(R.id.btn_switch);
        // The knob's position when off; a drag by -offY moves it to y 0 at the top.
        float offY = knob.getY();
        // Off: the knob may only go up; a drag down does nothing.
        drag(offY);
        assertEquals(offY, knob.getY(), 0.5f);
        assertLight(false);
        // Up past the middle turns it on and the knob snaps to the top.
        drag(-offY);
        assertLight(true);
        assertEquals(0f, knob.getY(), 0.5f);
        // Down past the middle turns it off.
        drag(offY);
        assertLight(false);
        assertEquals(offY, knob.getY(), 0.5f);
        // A drag up that stops short of the middle snaps back and stays off.
        drag(-offY / 4);
        assertLight(false);
        assertEquals(offY, knob.getY(), 0.5f);
    }

    @Test
    public void j3ModesBlinkAndRestartWhileOn() throws Exception {
        tap(R.id.on_text);
        assertLight(true);
        // Plain light: no change over 400 ms.
        assertEquals(0, torchChanges(400));

        tap(R.id.sos);
        assertEquals(R.drawable.flashlight_top_button_checked_bg, bg(R.id.sos));
        // At least two changes means at least one full blink within 1.5 s.
        assertTrue(torchChanges(1500) >= 2);
        tap(R.id.constant_frequency);
        assertTrue(torchChanges(1500) >= 2);
        tap(R.id.light);
        assertLight(true);
        assertEquals(0, torchChanges(400));

        tap(R.id.off_text);
        assertLight(false);
        // While off, picking a mode only selects it; the next "on" starts that mode.
        tap(R.id.constant_frequency);
        assertEquals(R.drawable.flashlight_top_button_checked_bg, bg(R.id.constant_frequency));
        // 700 ms without a change shows that selecting a mode while off starts nothing.
        assertEquals(0, torchChanges(700));
        tap(R.id.on_text);
        assertTrue(torchChanges(1500) >= 2);
        tap(R.id.off_text);
        assertLight(false);
    }
}
