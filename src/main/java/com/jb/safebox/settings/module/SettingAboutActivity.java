/*
 * About page: shows the app version through a formatted string resource and offers two links, user
 * agreement and privacy policy, each opened with an ACTION_VIEW intent on a URL read from string
 * resources. A single onClick serves both links and the toolbar back button, told apart by view
 * id.
 */
package com.jb.safebox.settings.module;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jb.safebox.R;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.utils.AppUtils;

/**
 * <br>类描述:关于页面
 */
public class SettingAboutActivity extends SettingBaseActivity implements View.OnClickListener {

    private TextView versionText;

    private TextView userAgreementText;

    private TextView privacyPolicyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about);

        initViews();
    }

    private void initViews() {
        versionText = (TextView) findViewById(R.id.help_version);
        // The version name fills the format argument of setting_version_function.
        String versionStr = getResources().getString(R.string.setting_version_function,
                AppUtils.getVersionName(getApplicationContext()));
        versionText.setText(versionStr);

        userAgreementText = (TextView) findViewById(R.id.about_user_agreement);
        userAgreementText.setOnClickListener(this);
        privacyPolicyText = (TextView) findViewById(R.id.about_privacy_policy);
        privacyPolicyText.setOnClickListener(this);

        ToolbarView view = (ToolbarView) findViewById(R.id.tool_bar_view);
        // Gives the toolbar this activity as listener, so its back click arrives in onClick as
        // bt_back and finishes the page.
        view.setBtBack(this);
        view.setTitle(R.string.setting_about);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.about_user_agreement:
            // The URL lives in a string resource, so it can differ per locale without code
            // changes.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.setting_url_user_agreement))));
            break;
        case R.id.about_privacy_policy:
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.setting_url_privacy_policy))));
            break;
        case R.id.bt_back:
            finish();
            break;
        default:

            break;
        }
    }
}
