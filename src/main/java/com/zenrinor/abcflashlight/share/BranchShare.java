package com.zenrinor.abcflashlight.share;

import android.app.Activity;
import android.util.Log;

import com.zenrinor.abcflashlight.OnShareItemClickedListener;
import com.zenrinor.abcflashlight.R;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

/**
 * Lazily created singleton. Every share it opens uses the one content object built in the
 * constructor.
 */
public class BranchShare {

    private static final String TAG = "BranchShare";
    private OnShareItemClickedListener mOnShareItemClickedListener;
    private static BranchShare sInstance;
    private BranchUniversalObject mBranchUniversalOj;

    private BranchShare() {
        // Built once, so every share carries the same identifier, title, description and image.
        mBranchUniversalOj = new BranchUniversalObject()
                .setCanonicalIdentifier("flashlightmaster")
                .setCanonicalUrl("https://branch.io/deepviews")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setTitle(" Flashlight Master—Best, Powerful, Smartest")
                .setContentDescription("The best flash app, powerful flashlight and alert" +
                        " notification bring you smartest experience")
                .setContentImageUrl("http://pic.thanksearch.com/10/2016/1101/91/8/043214/original.jpg");
    }

    public static BranchShare getInstance() {
        // The check is not synchronized, so getInstance is meant for a single thread such as the
        // UI thread.
        if (sInstance == null) {
            sInstance = new BranchShare();
        }
        return sInstance;
    }

    /**
     * show sharing dialog
     *
     * @param linkProperties link properties
     */
    public void showWithStyleSheet(Activity ac, LinkProperties linkProperties) {

        // Facebook, Twitter and email are listed first. Other apps sit behind the "more" entry.
        // The copy entry shows the clipboard string after copying.
        ShareSheetStyle shareSheetStyle = new ShareSheetStyle(ac, "Check this out!", null)
                .setCopyUrlStyle(ac.getResources().getDrawable(android.R.drawable.ic_menu_send), ac.getResources().getString(R.string.share_copy), ac.getResources().getString(R.string.share_added_to_clipboard))
                .setMoreOptionStyle(ac.getResources().getDrawable(android.R.drawable.ic_menu_search), ac.getResources().getString(R.string.share_show_more))
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                .setAsFullWidthStyle(true)
                .setSharingTitle(ac.getResources().getString(R.string.share_with));
        mBranchUniversalOj.showShareSheet(ac,
                linkProperties,
                shareSheetStyle,
                new Branch.BranchLinkShareListener() {
                    @Override
                    public void onShareLinkDialogLaunched() {
                        Log.d(TAG, "onShareLinkDialogLaunched: ");
                    }

                    @Override
                    public void onShareLinkDialogDismissed() {
                        Log.d(TAG, "onShareLinkDialogDismissed: ");
                    }

                    @Override
                    public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
                        Log.d(TAG, "onLinkShareResponse: " + sharedLink + "\n" + sharedChannel + "\n" + error);
                    }

                    @Override
                    public void onChannelSelected(String channelName) {
                        Log.d(TAG, "onChannelSelected: " + channelName);
                        // Fires when a channel is picked, before the share completes. With no
                        // listener set, nothing happens.
                        if (mOnShareItemClickedListener != null) {
                            mOnShareItemClickedListener.onShareItemClicked();
                        }
                    }
                });
    }

    /**
     * @param canal the name of the channel
     */
    public LinkProperties createLinkProperties(String canal, String utm_source, String utm_content) {
        // The campaign is set to utm_source even when utm_source is null. Only the explicit utm
        // control parameters are skipped for nulls.
        LinkProperties linkProperties = new LinkProperties()
                .addTag("zenrinor")
                .setChannel(canal)
                .setFeature("share")
                .addControlParameter("$android_deeplink_path", "custom/path/*")
                .setCampaign(utm_source)
                .setDuration(100);
        if (utm_source != null) {
            linkProperties.addControlParameter("utm_source", utm_source);
        }
        if (utm_content != null) {
            linkProperties.addControlParameter("utm_content", utm_content);
        }
        return linkProperties;
    }

    /**
     * 用于share中的选择分享渠道点击事件
     *
     * @param onShareItemClickedListener share item click listener
     */
    public void setOnShareItemClickedListener(OnShareItemClickedListener onShareItemClickedListener) {
        // The singleton holds this listener until the next call replaces it. Passing null clears
        // it.
        mOnShareItemClickedListener = onShareItemClickedListener;
    }
}
