/*
 * Seeds SettingsHelper with known values, opens the advanced-settings screen from page 1 of
 * AbcFlashLightActivity, and checks that the switches, sliders and time labels show those values.
 * It also checks that each change is saved at once, that bad time ranges are refused, and that the
 * test button flashes the saved pattern. The helper methods all read views through the shared
 * activity field, so it must be set before any helper runs.
 */
package com.zenrinor.abcflashlight.fragment;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrinor.abcflashlight.AbcFlashLightActivity;
import com.zenrinor.abcflashlight.AppTestSupport;
import com.zenrinor.abcflashlight.R;
import com.zenrinor.abcflashlight.receivers.AlertRulesTest.TorchLog;
import com.zenrinor.abcflashlight.util.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The advanced-settings screen, opened from page 1's advanced_settings row. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {

    private Application app;
    private AbcFlashLightActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpApp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void showsChangesAndKeepsSettingsAndTestsThePattern() throws Exception {
        SettingsHelper.setFlashlightAlertsOpen(app, true);
        SettingsHelper.setRingModeOpen(app, false);
        SettingsHelper.setSilenceModeOpen(app, true);
        SettingsHelper.setBatteryPercent(app, 40);
        SettingsHelper.setOnLengthValue(app, 200);
        SettingsHelper.setOffLengthValue(app, 600);
        SettingsHelper.setFlashTimes(app, 5);
        SettingsHelper.setStartTimeHourValue(app, 7);
        SettingsHelper.setStartTimeMinutesValue(app, 5);

        ActivityController<AbcFlashLightActivity> controller = Robolectric.buildActivity(AbcFlashLightActivity.class).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.advanced_settings).performClick();
        shadowOf(getMainLooper()).idle();

        // The stored values are shown.
        assertFalse(switched(R.id.ring_switch) || switched(R.id.dnd_switch) || switched(R.id.battery_switch));
        assertTrue(switched(R.id.silence_switch));
        // In this state the time row and the battery slider are disabled; after the switch clicks
        // below, both become enabled.
        assertFalse(enabled(R.id.start_time_container) || enabled(R.id.seek_bar_battery));
        // The slider positions follow the stored values: battery is the value / 10 (40 gives 4),
        // both lengths are (ms - 100) / 100 (200 gives 1, 600 gives 5), and flash times is the
        // count - 1 (5 gives 4).
        assertSlider(R.id.seek_bar_battery, 4, R.id.battery_percent, "40%");
        assertSlider(R.id.seek_bar_on_length, 1, R.id.frequency_on_length_value, "200ms");
        assertSlider(R.id.seek_bar_off_length, 5, R.id.frequency_off_length_value, "600ms");
        assertSlider(R.id.seek_bar_flash_times, 4, R.id.sms_flash_times_values, "5 times");
        assertEquals("07:05", text(R.id.start_time_value));
        // The end time was not seeded, so 22:00 is its default.
        assertEquals("22:00", text(R.id.end_time_value));

        // Each change is saved at once, with its label.
        for (int id : new int[]{R.id.ring_switch, R.id.silence_switch, R.id.dnd_switch, R.id.battery_switch}) {
            activity.findViewById(id).performClick();
        }
        assertTrue(SettingsHelper.getRingModeOpen(app) && SettingsHelper.getDndModeOpen(app) && SettingsHelper.getBatteryModeOpen(app));
        assertFalse(SettingsHelper.getSilenceModeOpen(app));
        assertTrue(enabled(R.id.start_time_container) && enabled(R.id.seek_bar_battery));

        change(R.id.seek_bar_battery, 7, R.id.battery_percent, "70%");
        change(R.id.seek_bar_on_length, 0, R.id.frequency_on_length_value, "100ms");
        change(R.id.seek_bar_off_length, 1, R.id.frequency_off_length_value, "200ms");
        change(R.id.seek_bar_flash_times, 1, R.id.sms_flash_times_values, "2 times");
        assertEquals("70 100 200 2", SettingsHelper.getBatteryPercent(app) + " " + SettingsHelper.getOnLengthValue(app)
                + " " + SettingsHelper.getOffLengthValue(app) + " " + SettingsHelper.getFlashTimes(app));

        // A start not before the end, or an end not after the start, is refused with a message.
        pickTime(R.id.start_time_container, R.id.start_time_value, 22, 0, true);
        pickTime(R.id.start_time_container, R.id.start_time_value, 21, 59, false);
        pickTime(R.id.end_time_container, R.id.end_time_value, 21, 59, true);
        assertEquals(app.getString(R.string.selected_time_failed), ShadowToast.getTextOfLatestToast());
        pickTime(R.id.end_time_container, R.id.end_time_value, 23, 5, false);
        // Compared in minutes since midnight: 1319 for the start and 1385 for the end.
        assertEquals(21 * 60 + 59, SettingsHelper.getStartTimeHourValue(app) * 60 + SettingsHelper.getStartTimeMinutesValue(app));
        assertEquals(23 * 60 + 5, SettingsHelper.getEndTimeHourValue(app) * 60 + SettingsHelper.getEndTimeMinutesValue(app));

        // The test button flashes the saved pattern: two flashes.
        TorchLog log = new TorchLog();
        activity.findViewById(R.id.frequency_test).performClick();
        AppTestSupport.awaitFlashWorker();
        // Two flashes matches the flash-times value of 2 saved above.
        assertEquals(2, log.flashes.get());
        assertFalse(AppTestSupport.torchOn());
        // Tears the activity down and waits for flash work once more before the test ends.
        controller.pause().stop().destroy();
        AppTestSupport.awaitFlashWorker();
    }

    private void pickTime(int row, int label, int hour, int minute, boolean refused) {
        // The label is read first so that a refused pick can be shown to leave it unchanged.
        String shown = text(label);
        // Clearing toasts first means only a toast raised by this pick counts as a refusal.
        ShadowToast.reset();
        activity.findViewById(row).performClick();
        shadowOf(getMainLooper()).idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        // Pressing the positive button confirms the picked time as the user's OK would.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(refused, ShadowToast.getLatestToast() != null);
        // An accepted time is shown as zero-padded HH:mm, so 23 and 5 give 23:05.
        assertEquals(refused ? shown : String.format("%02d:%02d", hour, minute), text(label));
    }

    private void change(int slider, int progress, int label, String shown) {
        ((SeekBar) activity.findViewById(slider)).setProgress(progress);
        assertSlider(slider, progress, label, shown);
    }

    private boolean switched(int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertSlider(int slider, int progress, int label, String shown) {
        assertEquals(progress, ((SeekBar) activity.findViewById(slider)).getProgress());
        // The flash-times label may hold two spaces.
        assertEquals(shown, text(label).replaceAll("\\s+", " "));
    }
}
