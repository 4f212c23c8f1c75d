/*
 * Shows a like, dislike and close prompt that leads either to sharing or to feedback. The host
 * must be an AbcFlashLightActivity, because it becomes the share dialog's item listener and is
 * asked to refresh its share red point. Like opens the share dialog; dislike opens the feedback
 * screen and records in settings that sharing is done; close only dismisses. Every choice
 * dismisses this dialog and logs an analytics event.
 */
package com.zenrinor.abcflashlight.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.abcflashlight.AbcFlashLightActivity;
import com.zenrinor.abcflashlight.FeedbackActivity;
import com.zenrinor.abcflashlight.R;
import com.zenrinor.abcflashlight.share.ShareDialog;
import com.zenrinor.abcflashlight.util.AnalyticsHelper;
import com.zenrinor.abcflashlight.util.BasicFontUtil;
import com.zenrinor.abcflashlight.util.SettingsHelper;
import com.zenrinor.abcflashlight.util.StatsUtil;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener{

    private AbcFlashLightActivity mActivity;
    private static final String TAG = ShareDialogFragment.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException for any other host; onClick passes this field to
        // ShareDialog as both context and listener.
        mActivity = (AbcFlashLightActivity) getActivity();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.share_dialog_layout,null);
        initView(view);
        builder.setView(view);
        AlertDialog dialog = builder.show();
        // A tap outside the dialog does not close it, so the user has to answer with a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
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
            // Like does not set the has-shared flag or refresh the red point; only dislike does
            // that here.
            case R.id.like_it:
                ShareDialog shareDialog = new ShareDialog(mActivity);
                shareDialog.setOnShareItemClickedListener(mActivity);
                shareDialog.show();
                AnalyticsHelper.sendEvent(StatsUtil.SHARE, StatsUtil.SHARE_CLICK_LIKE_BTN);
                getDialog().dismiss();
                break;
            case R.id.dislike:
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getDialog().dismiss();
                AnalyticsHelper.sendEvent(StatsUtil.SHARE, StatsUtil.SHARE_CLICK_DISLIKE_BTN);
                // Marking sharing as done before the notify call lets the host read the new flag
                // when it decides the red point's visibility.
                SettingsHelper.setHasShare(getActivity(), true);
                mActivity.notifyShareRedPointVisibility();
                break;
            case R.id.close_dialog:
                getDialog().dismiss();
                AnalyticsHelper.sendEvent(StatsUtil.SHARE, StatsUtil.SHARE_CLOSE);
                break;
        }
    }


}
