/*
 * Edits persisted settings through SettingsHelper: ring, silence, dnd and battery switches, a
 * battery threshold, on and off flash lengths, a flash count and a dnd start and end time.
 * onActivityCreated binds views and attaches listeners, then initCurrentStatus copies every stored
 * value into the widgets. From then on each switch, seek bar or time dialog writes straight back
 * to SettingsHelper as it changes, so there is no separate save step. The test button reads the
 * stored lengths and count back and hands them to FlashlightController.
 */
package com.zenrinor.abcflashlight.fragment;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zenrinor.abcflashlight.R;
import com.zenrinor.abcflashlight.util.AnalyticsHelper;
import com.zenrinor.abcflashlight.util.BasicFontUtil;
import com.zenrinor.abcflashlight.util.FlashlightController;
import com.zenrinor.abcflashlight.util.SettingsHelper;
import com.zenrinor.abcflashlight.util.StatsUtil;

/**
 * The fragment itself is the click, seek bar and switch listener, and each callback dispatches on
 * the view id of its source.
 */
public class AdvancedSettingsFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    private View mRootView;

    private SeekBar mSeekBarBattery;
    private SeekBar mSeekBarOnLength;
    private SeekBar mSeekBarOffLength;
    private SeekBar mSeekBarFlashTimes;

    private SwitchCompat mRingSwitch;
    private SwitchCompat mSilenceSwitch;
    private SwitchCompat mDndSwitch;
    private SwitchCompat mBatterySwitch;

    /**
     * Step for the battery threshold: progress p is stored as p*10 percent, so progress 5 means
     * 50%.
     */
    private final int BASE_PERCENT = 10;
    /**
     * Step and offset shared by both flash lengths: progress p is stored as p*100+100 ms, so
     * progress 0 is 100 ms and progress 4 is 500 ms.
     */
    private final int BASE_ON_LENGTH = 100;

    private TextView mBatteryPercent;
    private TextView mOnLengthValue;
    private TextView mOffLengthValue;
    private TextView mFlashTimeVaue;
    private TextView mStartTimeValue;
    private TextView mEndTimeValue;

    private LinearLayout mDndTimeContainer;
    private LinearLayout mBatteryPercentContainer;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates and keeps the root; all view lookups and listener wiring wait for
        // onActivityCreated.
        mRootView =  inflater.inflate(R.layout.advanced_settings_fragment_layout, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The font is applied to every child before the views are looked up and given their
        // values.
        BasicFontUtil.updateChildViewFont((ViewGroup) mRootView);
        mRootView.findViewById(R.id.back).setOnClickListener(this);
        ((TextView) mRootView.findViewById(R.id.fragment_title)).setText(R.string.advanced_settings);

        mRingSwitch = (SwitchCompat) mRootView.findViewById(R.id.ring_switch);
        mSilenceSwitch = (SwitchCompat) mRootView.findViewById(R.id.silence_switch);
        mDndSwitch = (SwitchCompat) mRootView.findViewById(R.id.dnd_switch);
        mBatterySwitch = (SwitchCompat) mRootView.findViewById(R.id.battery_switch);
        //为输出方式设置开关事件监听
        mRingSwitch.setOnCheckedChangeListener(this);
        mSilenceSwitch.setOnCheckedChangeListener(this);
        mDndSwitch.setOnCheckedChangeListener(this);
        mBatterySwitch.setOnCheckedChangeListener(this);

        mSeekBarBattery = (SeekBar) mRootView.findViewById(R.id.seek_bar_battery);
        mSeekBarOnLength = (SeekBar) mRootView.findViewById(R.id.seek_bar_on_length);
        mSeekBarOffLength = (SeekBar) mRootView.findViewById(R.id.seek_bar_off_length);
        mSeekBarFlashTimes = (SeekBar) mRootView.findViewById(R.id.seek_bar_flash_times);

        mSeekBarBattery.setOnSeekBarChangeListener(this);
        mSeekBarOnLength.setOnSeekBarChangeListener(this);
        mSeekBarOffLength.setOnSeekBarChangeListener(this);
        mSeekBarFlashTimes.setOnSeekBarChangeListener(this);

        mBatteryPercent = (TextView) mRootView.findViewById(R.id.battery_percent);
        mOnLengthValue = (TextView) mRootView.findViewById(R.id.frequency_on_length_value);
        mOffLengthValue = (TextView) mRootView.findViewById(R.id.frequency_off_length_value);
        mFlashTimeVaue = (TextView) mRootView.findViewById(R.id.sms_flash_times_values);
        mEndTimeValue = (TextView) mRootView.findViewById(R.id.end_time_value);
        mStartTimeValue = (TextView) mRootView.findViewById(R.id.start_time_value);
        mRootView.findViewById(R.id.start_time_container).setOnClickListener(this);
        mRootView.findViewById(R.id.end_time_container).setOnClickListener(this);

        mRootView.findViewById(R.id.frequency_test).setOnClickListener(this);

        mDndTimeContainer = (LinearLayout) mRootView.findViewById(R.id.dnd_time_container);
        mBatteryPercentContainer = (LinearLayout) mRootView.findViewById(R.id.battery_percent_container);
        // Runs after every listener is attached, so any setChecked or setProgress that changes a
        // widget from its default fires onCheckedChanged or onProgressChanged, which writes the
        // same value back and, for switches, sends an analytics event.
        initCurrentStatus();
    }

    private void initCurrentStatus() {
        mRingSwitch.setChecked(SettingsHelper.getRingModeOpen(getActivity()));
        mSilenceSwitch.setChecked(SettingsHelper.getSilenceModeOpen(getActivity()));
        mDndSwitch.setChecked(SettingsHelper.getDndModeOpen(getActivity()));
        mBatterySwitch.setChecked(SettingsHelper.getBatteryModeOpen(getActivity()));

        // Inverse of the onProgressChanged mapping: a stored 50 becomes progress 5, and integer
        // division drops anything between steps, so 55 also gives 5. The battery label has no
        // direct setText here and is filled only when this call fires onProgressChanged.
        mSeekBarBattery.setProgress(SettingsHelper.getBatteryPercent(getActivity()) / BASE_PERCENT);
        // Inverse of p*100+100: a stored 300 ms gives (300-100)/100 = progress 2.
        mSeekBarOffLength.setProgress((SettingsHelper.getOffLengthValue(getActivity()) - BASE_ON_LENGTH) / BASE_ON_LENGTH);
        mOffLengthValue.setText(SettingsHelper.getOffLengthValue(getActivity()) + "ms");
        mSeekBarOnLength.setProgress((SettingsHelper.getOnLengthValue(getActivity()) - BASE_ON_LENGTH) / BASE_ON_LENGTH);
        mOnLengthValue.setText(SettingsHelper.getOnLengthValue(getActivity()) + "ms");
        // The count is stored 1-based and the bar is 0-based, so 3 flashes means progress 2.
        mSeekBarFlashTimes.setProgress(SettingsHelper.getFlashTimes(getActivity()) - 1);
        mFlashTimeVaue.setText(SettingsHelper.getFlashTimes(getActivity()) + " " + getResources().getString(R.string.times));

        // Both times are shown zero-padded as HH:MM, so hour 7 and minute 5 become 07:05.
        int hour, minutes;
        String hourString, minutesString;
        hour = SettingsHelper.getStartTimeHourValue(getActivity());
        minutes = SettingsHelper.getStartTimeMinutesValue(getActivity());
        hourString = hour < 10 ? ("0" + hour) : ("" + hour);
        minutesString = minutes < 10 ? ("0" + minutes) : ("" + minutes);
        mStartTimeValue.setText(hourString + ":" + minutesString);

        hour = SettingsHelper.getEndTimeHourValue(getActivity());
        minutes = SettingsHelper.getEndTimeMinutesValue(getActivity());
        hourString = hour < 10 ? ("0" + hour) : ("" + hour);
        minutesString = minutes < 10 ? ("0" + minutes) : ("" + minutes);
        mEndTimeValue.setText(hourString + ":" + minutesString);

        // Rows depending on a switch start disabled when it is off, matching what onCheckedChanged
        // does on later toggles.
        setViewEnable(mDndSwitch.isChecked(), mDndTimeContainer);
        setViewEnable(mBatterySwitch.isChecked(), mBatteryPercentContainer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // Nothing needs saving on the way out, because every change was already written
                // when it happened.
                getActivity().onBackPressed();
                break;
            case R.id.start_time_container:
                showStartTimeNumberPickerDialog();
                break;
            case R.id.end_time_container:
                showEndTimeNumberPickerDialog();
                break;
            case R.id.frequency_test:
                // The test reads lengths and count back from SettingsHelper, which already holds
                // the latest seek bar positions because onProgressChanged stores them at once.
                AnalyticsHelper.sendEvent(StatsUtil.ADVANCE_SETTING_CATEGORY, StatsUtil.TEST_CLICK);
                FlashlightController.getInstance(getActivity())
                        .turnOnTestMode(SettingsHelper.getOnLengthValue(getActivity()),
                                SettingsHelper.getOffLengthValue(getActivity()),
                                SettingsHelper.getFlashTimes(getActivity()),
                                false);
                break;
        }
    }

    /**
     * Opens a 24-hour picker preset to the stored start. A new start is kept only if it is
     * strictly before the stored end, comparing hour first and then minute: with end 22:00, 21:59
     * is kept but 22:00 shows a toast and stores nothing. This dialog therefore cannot save a
     * start at or after the end.
     */
    private void showStartTimeNumberPickerDialog() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                boolean valid = false;
                if (hourOfDay < SettingsHelper.getEndTimeHourValue(getActivity())) {
                    valid = true;
                } else if (hourOfDay == SettingsHelper.getEndTimeHourValue(getActivity()) &&
                        minute < SettingsHelper.getEndTimeMinutesValue(getActivity())) {
                    valid = true;
                } else {
                    Toast.makeText(getContext(), "selected failed", Toast.LENGTH_SHORT).show();
                }
                if (valid) {
                    SettingsHelper.setStartTimeHourValue(getActivity(), hourOfDay);
                    SettingsHelper.setStartTimeMinutesValue(getActivity(), minute);
                    String startHourString = hourOfDay < 10? ("0" + hourOfDay) : ("" +hourOfDay);
                    String startMinutesString = minute < 10? ("0" + minute) : ("" +minute);
                    mStartTimeValue.setText(startHourString + ":" + startMinutesString);
                }
            }
        }, SettingsHelper.getStartTimeHourValue(getActivity()), SettingsHelper.getStartTimeMinutesValue(getActivity()), true);
        timePickerDialog.show();
    }

    /**
     * Mirror of the start dialog: a new end is kept only if it is strictly after the stored start,
     * so with start 08:30 it accepts 08:31 but rejects 08:30 with a toast and leaves the stored
     * end unchanged.
     */
    private void showEndTimeNumberPickerDialog() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                boolean valid = false;
                if (hourOfDay > SettingsHelper.getStartTimeHourValue(getActivity())){
                    valid = true;
                } else if (hourOfDay == SettingsHelper.getStartTimeHourValue(getActivity()) &&
                        minute > SettingsHelper.getStartTimeMinutesValue(getActivity())) {
                    valid = true;
                } else {
                    Toast.makeText(getActivity(), R.string.selected_time_failed, Toast.LENGTH_SHORT).show();
                }
                if (valid) {
                    SettingsHelper.setEndTimeHourValue(getActivity(), hourOfDay);
                    SettingsHelper.setEndTimeMinutesValue(getActivity(), minute);
                    String endHourString = hourOfDay < 10? ("0" + hourOfDay) : ("" +hourOfDay);
                    String endMinutesString = minute < 10? ("0" + minute) : ("" +minute);
                    mEndTimeValue.setText(endHourString + ":" + endMinutesString);
                }
            }
        }, SettingsHelper.getEndTimeHourValue(getActivity()), SettingsHelper.getEndTimeMinutesValue(getActivity()), true);
        timePickerDialog.show();
    }

    /**
     * Sets the enabled state on the group and, by recursion, on every descendant, so views nested
     * inside inner layouts are enabled or disabled too. Each nested group gets its own state from
     * the recursive call's first line.
     */
    private void setViewEnable(boolean enable, ViewGroup viewGroup) {
        viewGroup.setEnabled(enable);
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (!(view instanceof ViewGroup)) {
                view.setEnabled(enable);
            }
            if (view instanceof ViewGroup){
                setViewEnable(enable, (ViewGroup) view);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()){
            case R.id.seek_bar_battery:
                mBatteryPercent.setText(BASE_PERCENT*progress + "%");
                SettingsHelper.setBatteryPercent(getActivity(), BASE_PERCENT*progress);
                break;
            case R.id.seek_bar_on_length:
                // Progress 0 gives 100 ms and progress 9 gives 1000 ms; the stored length is never
                // below 100 ms because progress is never negative.
                String onValue = "" + (BASE_ON_LENGTH*progress + BASE_ON_LENGTH) + "ms";
                mOnLengthValue.setText(onValue);
                SettingsHelper.setOnLengthValue(getActivity(), BASE_ON_LENGTH*progress + BASE_ON_LENGTH);
                break;
            case R.id.seek_bar_off_length:
                // The off length uses the same step and offset as the on length, so their bars map
                // identically.
                String offValue = "" + (BASE_ON_LENGTH*progress + BASE_ON_LENGTH) + "ms";
                mOffLengthValue.setText(offValue);
                SettingsHelper.setOffLengthValue(getActivity(), BASE_ON_LENGTH*progress + BASE_ON_LENGTH);
                break;
            case R.id.seek_bar_flash_times:
                // Shift back to a 1-based count, so progress 0 stores 1 flash and progress 4
                // stores 5.
                String times = "" + (progress+1) + " " + getResources().getString(R.string.times);
                mFlashTimeVaue.setText(times);
                SettingsHelper.setFlashTimes(getActivity(),progress+1);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * isChecked already holds the new state, so the switch read inside each analytics call gives
     * the same value. Battery and dnd also enable or disable their dependent rows.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.battery_switch:
                SettingsHelper.setBatteryModeOpen(getActivity(), isChecked);
                AnalyticsHelper.sendEvent(StatsUtil.ADVANCE_SETTING_CATEGORY, StatsUtil.BATTERY_OPEN, "" + mBatterySwitch.isChecked());
                setViewEnable(isChecked, mBatteryPercentContainer);
                break;
            case R.id.dnd_switch:
                SettingsHelper.setDndModeOpen(getActivity(), isChecked);
                AnalyticsHelper.sendEvent(StatsUtil.ADVANCE_SETTING_CATEGORY, StatsUtil.DND_OPEN, "" + mDndSwitch.isChecked());
                setViewEnable(isChecked, mDndTimeContainer);
                break;
            case R.id.ring_switch:
                // Ring and silence only log and persist the flag, since they have no dependent
                // rows to enable or disable.
                AnalyticsHelper.sendEvent(StatsUtil.ADVANCE_SETTING_CATEGORY, StatsUtil.RING_OPEN, "" + mRingSwitch.isChecked());
                SettingsHelper.setRingModeOpen(getActivity(), isChecked);
                break;
            case R.id.silence_switch:
                AnalyticsHelper.sendEvent(StatsUtil.ADVANCE_SETTING_CATEGORY, StatsUtil.SILENCE_OPEN, "" + mSilenceSwitch.isChecked());
                SettingsHelper.setSilenceModeOpen(getActivity(), isChecked);
        }
    }
}
