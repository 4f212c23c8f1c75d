/*
 * Holds string keys and nothing else: no methods and no state. They come in groups, each opening
 * with a category name and followed by the action names listed under it, covering the sidebar, the
 * normal settings screen and notification settings, with a lone test click at the end. Values are
 * lower-case words joined by underscores and mostly match the constant names.
 */
package com.zenrinor.abcflashlight.util;

public class StatsUtil {
    /**
     * Category name listed first; the sidebar, mode, share, rate and feedback action keys below
     * come under it.
     */
    public static final String SIDEBAR_CATEGORY = "sidebar_category";//侧边栏

    public static final String MODE_NORMAL = "mode_normal";//普通模式
    public static final String MODE_SOS = "mode_sos";//sos模式
    public static final String MODE_CONSTANT = "mode_constant";//常亮模式
    public static final String MORE_APPS = "more_apps";//更多应用
    public static final String SHARE = "share";//分享app
    public static final String SHARE_CLOSE = "share_close";//关闭分享dialog
    public static final String SHARE_CLICK_LIKE_BTN = "share_click_like_btn";//分享界面的like按钮
    public static final String SHARE_CLICK_DISLIKE_BTN = "share_click_dislike_btn";//分享界面的dislike按钮
    public static final String RATE_US = "rate_us"; //rate_us
    public static final String RATE_US_CLICK_5_STAR = "rate_us_click_5_star";//rate_us的5星按钮
    public static final String RATE_US_CLICK_DISLIKE = "rate_us_click_dislike";//rate_us的dislike按钮
    public static final String RATE_US_CLOSE = "rate_us_close";//关闭rate us dialog
    public static final String FEEDBACK = "feedback";//打开反馈界面
    /**
     * The value is the bare word "commit", without the feedback prefix that the name carries.
     */
    public static final String FEEDBACK_COMMIT = "commit";//提交反馈

    /**
     * Category listed before the light, ring, battery, silence, do-not-disturb and incoming call
     * and SMS keys.
     */
    public static final String NORMAL_CATEGORY = "normal_category";
    public static final String LIGHT_OPEN = "light_open";
    public static final String LIGHT_CLOSE = "light_close";
    public static final String RING_OPEN = "ring_open";
    public static final String BATTERY_OPEN = "battery_open";
    public static final String SILENCE_OPEN = "silence_open";
    /**
     * The value keeps the word time that the constant name leaves out.
     */
    public static final String DND_OPEN = "dnd_time_open";
    /**
     * A second category inside this group, followed by its own click key.
     */
    public static final String ADVANCE_SETTING_CATEGORY = "advance_setting_category";
    public static final String ADVANCE_SETTING_CLICK = "advance_setting_click";
    public static final String INCOMING_CALL = "incoming_call";
    public static final String INCOMING_CALL_OPEN = "incoming_call_open";
    public static final String INCOMING_CALL_ALERT = "incoming_call_alert";
    public static final String INCOMING_CALL_ADD = "incoming_call_add";
    public static final String INCOMING_SMS = "incoming_sms";
    public static final String INCOMING_SMS_OPEN = "incoming_sms_open";
    public static final String INCOMING_SMS_ALERT = "incoming_sms_alert";
    public static final String INCOMING_SMS_ADD = "incoming_sms_add";
    public static final String SMART_LOCKER_OPEN_FLASH_LIGHT = "smart_locker_open_flash_light";

    /**
     * This group opens with two category keys, each followed by its own actions.
     */
    public static final String NOTIFICATION_CATEGORY = "notification_category";
    public static final String SMART_LOCKER = "smart_locker";
    public static final String NOTIFICATION_SETTING_CATEGORY = "notification_setting_category";
    public static final String INCOMING_APP_NOTIFICATION = "incoming_app_notification";
    public static final String INCOMING_APP_NOTIFICATION_OPEN = "incoming_app_notification_open";
    public static final String INCOMING_APP_NOTIFICATION_ALERT = "incoming_app_notification_alert";
    public static final String INCOMING_APP_ADD = "incoming_app_add";
    public static final String NOTIFICATION_MASTER_OPEN = "notification_master_open";
    public static final String NOTIFICATION_MASTER_CLOSE = "notification_master_close";
    /**
     * Comes last with no category of its own next to it.
     */
    public static final String TEST_CLICK = "test_click";
}
