/*
 * Collects free-text feedback and passes it to a mail app through an ACTION_SENDTO mailto intent.
 * onCreate binds the text field and the send button, and onClick routes that button to
 * sendFeedback. sendFeedback checks the text and builds the intent. Only after a mail app has
 * accepted the intent does it log the analytics event and close the screen. getVersionName
 * supplies the version shown in the subject.
 */
package com.zenrinor.abcflashlight;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrinor.abcflashlight.util.AnalyticsHelper;
import com.zenrinor.abcflashlight.util.StatsUtil;

/**
 * Feedback screen. The text is handed to the device's mail app, with the app name and version in
 * the subject.
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound in onCreate and read by sendFeedback on each send, so the text survives a failed send.
     */
    private EditText mFeedbackEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mFeedbackEt = (EditText) findViewById(R.id.feedback_content_et);
        findViewById(R.id.feedback_send_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_send_btn:
                sendFeedback();
                break;
        }
    }

    private void sendFeedback() {
        // Trimmed first, so text of only spaces or newlines counts as empty and is turned away
        // below.
        String content = mFeedbackEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_SENDTO with a mailto uri lets only mail apps answer, instead of every app that
        // can share plain text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
        // The subject format takes two arguments: the app name, then the version name. The version
        // is an empty string if the package lookup failed.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, getString(R.string.app_name), getVersionName()));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No mail app on the device. The screen stays open with the text kept.
            Toast.makeText(this, R.string.feedback_no_mail_app, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only when startActivity did not throw, so the event counts feedback handed to a
        // mail app, not taps on send.
        AnalyticsHelper.sendEvent(StatsUtil.SIDEBAR_CATEGORY, StatsUtil.FEEDBACK_COMMIT);
        finish();
    }

    private String getVersionName() {
        try {
            // Flags 0 ask for no extra package details; only versionName is read from the result.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed, so this is not expected.
            return "";
        }
    }
}
