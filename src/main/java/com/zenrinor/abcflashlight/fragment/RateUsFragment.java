/*
 * Shows a rating prompt with like, dislike and close buttons, and handles the user's choice.
 * onCreate keeps the host activity, which must be an AbcFlashLightActivity. onCreateDialog
 * inflates the layout, routes all three buttons to onClick and returns the already shown dialog.
 * Like opens the store page and dislike opens the feedback screen; both record in settings that
 * the user has answered, log an analytics event and ask the host to refresh its rate-us red point.
 * Close only logs and dismisses.
 */
package com.zenrinor.abcflashlight.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.abcflashlight.AbcFlashLightActivity;
import com.zenrinor.abcflashlight.FeedbackActivity;
import com.zenrinor.abcflashlight.R;
import com.zenrinor.abcflashlight.util.AnalyticsHelper;
import com.zenrinor.abcflashlight.util.BasicFontUtil;
import com.zenrinor.abcflashlight.util.SettingsHelper;
import com.zenrinor.abcflashlight.util.StatsUtil;

public class RateUsFragment extends DialogFragment implements View.OnClickListener {

    private AbcFlashLightActivity mActivity;
    private static final String TAG = RateUsFragment.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // onClick needs this field to call notifyRateUsRedPointVisibility.
        mActivity = (AbcFlashLightActivity) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.rate_us_dialog_layout, null);
        initView(view);
        builder.setView(view);
        AlertDialog dialog = builder.show();
        // A stray tap outside the dialog does not close it, so the user has to pick one of the
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        // Runs after inflation, so the inflated children exist when the app font is applied to
        // them.
        BasicFontUtil.updateChildViewFont((ViewGroup)view);
        return dialog;
    }

    private void initView(View view) {
        view.findViewById(R.id.like_it).setOnClickListener(this);
        view.findViewById(R.id.dislike).setOnClickListener(this);
        view.findViewById(R.id.close_dialog).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.like_it:
                gotoFlashlightMasterPage();
                // The answered flag is set even if both store attempts fail, since
                // gotoFlashlightMasterPage catches its own exceptions.
                SettingsHelper.setHasRateUs(getActivity(), true);
                AnalyticsHelper.sendEvent(StatsUtil.RATE_US, StatsUtil.RATE_US_CLICK_5_STAR);
                mActivity.notifyRateUsRedPointVisibility();
                getDialog().dismiss();
                break;
            case R.id.dislike:
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                AnalyticsHelper.sendEvent(StatsUtil.RATE_US, StatsUtil.RATE_US_CLICK_DISLIKE);
                // Disliking also counts as having answered, so the prompt's red point is cleared
                // the same way as for a like.
                SettingsHelper.setHasRateUs(getActivity(), true);
                mActivity.notifyRateUsRedPointVisibility();
                getDialog().dismiss();
                break;
            // Closing leaves the answered flag unset and does not notify the host, so the red
            // point stays as it was.
            case R.id.close_dialog:
                getDialog().dismiss();
                AnalyticsHelper.sendEvent(StatsUtil.RATE_US, StatsUtil.RATE_US_CLOSE);
                break;
        }
    }

    /**
     * First tries a view intent pinned to the store app's package. If starting it throws, for
     * example because that app is missing, it retries the same link with an unpinned view intent
     * that a browser can take. If the second start also throws, the error is only logged, so the
     * caller always continues.
     */
    private void gotoFlashlightMasterPage() {
        try {
            String gpUrl = "https://play.google.com/store/apps/details?id=com.zenrinor.abcflashlight";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gpUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, "gotoFlashlightMasterPage: web open zenrinor");
            String gpUrl = "https://play.google.com/store/apps/details?id=com.zenrinor.abcflashlight";
            Uri uri = Uri.parse(gpUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e1) {
                Log.d(TAG, "gotoFlashlightMasterPage: " + e1.getMessage());
            }
        }
    }


}
