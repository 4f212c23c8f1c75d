/*
 * Thin wrapper that stores an activity and a listener. On show it passes both to the BranchShare
 * singleton, with link properties built from the fixed values "share" and "flashlight".
 */
package com.zenrinor.abcflashlight.share;

import android.app.Activity;

import com.zenrinor.abcflashlight.OnShareItemClickedListener;

/**
 * Opens the Branch share sheet on an activity. The listener is told when a channel is picked.
 */
public class ShareDialog {

    private Activity mActivity;
    private OnShareItemClickedListener mOnShareItemClickedListener;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * Must be called before show to take effect; a null listener is passed on to BranchShare
     * unchanged.
     */
    public void setOnShareItemClickedListener(OnShareItemClickedListener onShareItemClickedListener) {
        mOnShareItemClickedListener = onShareItemClickedListener;
    }

    public void show() {
        // BranchShare is a singleton, so the listener set here replaces the one of any earlier
        // share.
        BranchShare branchShare = BranchShare.getInstance();
        branchShare.setOnShareItemClickedListener(mOnShareItemClickedListener);
        branchShare.showWithStyleSheet(mActivity,
                branchShare.createLinkProperties("share", "flashlight", null));
    }
}
