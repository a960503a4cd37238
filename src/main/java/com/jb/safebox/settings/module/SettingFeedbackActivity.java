/*
 * Feedback page: the send button hands the typed text to an email app through an ACTION_SENDTO
 * intent, the contact button opens a page through AppUtils, and the toolbar back button finishes
 * the page. One onClick routes all three by view id.
 */
package com.jb.safebox.settings.module;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.safebox.R;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.utils.AppUtils;
import com.jb.utils.ToastUtils;

/**
 * <br>类描述:反馈
 */
public class SettingFeedbackActivity extends SettingBaseActivity implements View.OnClickListener {

    private EditText feedbackContent;

    private TextView sendButton;

    private TextView contactUsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_feedback);

        initViews();
    }

    private void initViews() {
        feedbackContent = (EditText) findViewById(R.id.feedback_content);

        sendButton = ((TextView) findViewById(R.id.feedback_send));
        sendButton.setOnClickListener(this);
        contactUsButton = ((TextView) findViewById(R.id.feedback_contact_us));
        contactUsButton.setOnClickListener(this);

        ToolbarView view = (ToolbarView) findViewById(R.id.tool_bar_view);
        view.setTitle(R.string.setting_feedback);
        view.setBtBack(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_back:
            finish();
            break;
        case R.id.feedback_send:
            sendFeedback();
            break;
        case R.id.feedback_contact_us:
            AppUtils.openFacebookPage(getApplicationContext());
            break;
        default:
            break;
        }
    }

    /**
     * Empty input only shows a toast. Otherwise the intent carries a mailto URI, subject
     * "FEEDBACK" and the typed text; ACTION_SENDTO with a mailto URI limits the choice to apps
     * that handle email.
     */
    public void sendFeedback() {
        if (TextUtils.isEmpty(feedbackContent.getText())) {
            ToastUtils.show(getString(R.string.feedback_no_content));
        } else {
            Intent email = new Intent(android.content.Intent.ACTION_SENDTO);
            String emailContent = "mailto:feedback@mail.example";
            Uri emailContentUri = Uri.parse(emailContent);
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, "FEEDBACK");
            email.putExtra(Intent.EXTRA_TEXT, feedbackContent.getText().toString());
            email.setData(emailContentUri);

            // When no installed app handles the intent, startActivity throws; the catch turns that
            // into a toast instead of a crash.
            try {
                startActivity(email);
            } catch (Throwable e) {
                ToastUtils.show("No Client Found to send Feedback Email!");
            }
        }
    }
}
