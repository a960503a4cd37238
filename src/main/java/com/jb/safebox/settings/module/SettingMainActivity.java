/*
 * Top-level settings menu: each row click in onClick opens the matching settings screen or, for
 * the VIP row, launches the VIP flow and logs a statistics event. The cloud row checks for a
 * signed-in account first and shows the shared login dialog from SettingVipActivity when there is
 * none. The toolbar's back button is handed this same listener, so onClick also finishes the
 * activity for bt_back.
 */
package com.jb.safebox.settings.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.safebox.vip.VipActivityLauncher;

public class SettingMainActivity extends SettingBaseActivity implements
        View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_main);

        findViewById(R.id.setting_security).setOnClickListener(this);
        findViewById(R.id.setting_display).setOnClickListener(this);
        findViewById(R.id.setting_vip).setOnClickListener(this);
        findViewById(R.id.setting_cloud).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);

        ToolbarView toolbar = (ToolbarView) findViewById(R.id.tool_bar_view);
        toolbar.setBtBack(this);
        toolbar.setTitle(R.string.setting);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_security:
                startActivity(new Intent(this,SettingSecurityActivity.class));
                break;
            case R.id.setting_display:
                startActivity(new Intent(this,SettingDisplayActivity.class));
                break;
            case R.id.setting_vip:
                VipActivityLauncher.startVipActivity(this);
                // Logged with an empty parameter array right after the VIP screen is launched.
                StatisticsManager.getInstance().trackEvent(
                        "c000_setting_vip_click", new String[0]);
                break;
            case R.id.setting_cloud:
                // The "4" tag is passed to the login dialog as its source and ends up as the third
                // value of its vip_login_show event.
                if(AccountManager2.currentAccount() == null){
                    // not login
                    SettingVipActivity.showLoginDialog(this, "4");
                } else {
                    startActivity(new Intent(this,SettingCloudActivity.class));
                }
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(this,SettingFeedbackActivity.class));
                break;
            case R.id.setting_about:
                startActivity(new Intent(this,SettingAboutActivity.class));
                break;
            // Reached through the toolbar, which setBtBack wired to this listener in onCreate.
            case R.id.bt_back:
                finish();
                break;
        }
    }
}
