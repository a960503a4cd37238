/*
 * Security settings screen: auto-lock timeout, clipboard auto-clean timeout, PIN reset or
 * management, and deleting local images. refreshStatus rebuilds every summary, checkbox and row
 * visibility from SettingsPreferences and AccountManager2; it runs on create and again from
 * onSettingsChanged and onAccountChanged, so the screen follows changes made by its dialogs or by
 * signing in or out. Clicks open timeout dialogs or PIN screens, and only first-time PIN setup is
 * started for a result, which may show a confirmation dialog.
 */
package com.jb.safebox.settings.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.pin.PinReInputActivity;
import com.jb.safebox.settings.OnSettingValueChangeListener;
import com.jb.safebox.settings.SettingsPreferences;
import com.jb.safebox.settings.view.ClipboardTimeoutDialog;
import com.jb.safebox.settings.view.DeskSettingItemCheckBoxView;
import com.jb.safebox.settings.view.DeskSettingItemView;
import com.jb.safebox.settings.view.PinTimeoutDialog;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ToolbarView;

import org.greenrobot.eventbus.EventBus;

public class SettingSecurityActivity extends SettingBaseActivity implements
        View.OnClickListener, OnSettingValueChangeListener {
    /**
     * Request code for the first-time PIN setup started from the PIN-manage row.
     */
    private static final int REQUEST_CODE_RESET_PIN = 100;

    private DeskSettingItemView autoLockItem;
    private DeskSettingItemView resetPinItem;
    private DeskSettingItemView pinManageItem;
    private DeskSettingItemView autoCleanItem;
    private DeskSettingItemCheckBoxView imageManageItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_security);

        initViews();
        refreshStatus();

    }

    private void initViews() {

        autoLockItem = (DeskSettingItemView) findViewById(R.id.setting_auto_lock);
        autoLockItem.setOnClickListener(this);

        autoCleanItem = (DeskSettingItemView) findViewById(R.id.setting_auto_clean_copy);
        autoCleanItem.setOnClickListener(this);

        resetPinItem = (DeskSettingItemView) findViewById(R.id.setting_reset_pin);
        resetPinItem.setOnClickListener(this);

        pinManageItem = (DeskSettingItemView) findViewById(R.id.setting_pin_manage);
        pinManageItem.setOnClickListener(this);

        imageManageItem = (DeskSettingItemCheckBoxView) findViewById(R.id.setting_image_manage);
        imageManageItem.setOnValueChangeListener(this);

        ToolbarView toolbar = (ToolbarView) findViewById(R.id.tool_bar_view);
        toolbar.setBtBack(this);
        toolbar.setTitle(getResources().getString(R.string.setting_security));
    }

    /**
     * 刷新设置项的状态
     */
    private void refreshStatus() {
        refreshPinTimeSummary();
        refreshClipboardSummary();

        // With an account the PIN-manage row is shown and the reset row hidden; without one it is
        // the reverse, so exactly one of the two is visible after each refresh.
        if (AccountManager2.currentAccount() != null) {
            resetPinItem.setVisibility(View.GONE);
            pinManageItem.setVisibility(View.VISIBLE);
        } else {
            resetPinItem.setVisibility(View.VISIBLE);
            pinManageItem.setVisibility(View.GONE);
        }

        // 使用PIN状态
        boolean used = AccountManager2.hasPin();
        int showStrId = used ? R.string.setting_set_pin_used
                : R.string.setting_set_pin_unused;
        String summary = getString(showStrId);
        pinManageItem.setSummaryText(summary);

        // The checkbox is reset to the stored preference on every refresh.
        imageManageItem.setIsCheck(SettingsPreferences.getInstance()
                .isDeleteLocalImage());
    }

    @Override
    public boolean onSettingValueChanged(DeskSettingItemView itemView,
            Object value) {
        // Only Boolean values are expected; the image checkbox is the only item registered with
        // this listener here.
        boolean newValue = (Boolean) value;

        if (itemView == imageManageItem) {
            SettingsPreferences.getInstance().setDeleteLocalImage(newValue);
        }
        // A DismissEvent is posted for every change, not only the image item, and true is always
        // returned.
        EventBus.getDefault().post(new EventMessages.DismissEvent());
        return true;
    }

    private void refreshClipboardSummary() {
        long timeout = SettingsPreferences.getInstance().getClipTimeout();
        int[] times = getResources().getIntArray(R.array.clipboard_time);
        String[] descriptions = getResources().getStringArray(
                R.array.clipboard_time_des);

        // A stored -1 maps to the last description entry, which the search below never picks for
        // any other value.
        int index = times.length - 1;
        if (timeout != -1) {
            // Stored milliseconds become seconds to match the array. Example: if the entries
            // before the last were 30, 60 and 300, 45000 ms becomes 45 and picks index 1; a value
            // above every searched entry leaves index 0.
            timeout /= 1000;
            index = 0;

            for (int i = 0; i < times.length - 1; i++) {
                if (times[i] >= timeout) {
                    index = i;
                    break;
                }
            }
        }

        autoCleanItem.setSummaryText(descriptions[index]);
    }

    private void refreshPinTimeSummary() {
        long timeout = SettingsPreferences.getInstance().getPinTimeout();
        int[] times = getResources().getIntArray(R.array.pin_time);
        String[] descriptions = getResources().getStringArray(
                R.array.pin_time_des);

        // Unlike the clipboard summary there is no -1 case: the search covers every entry and
        // falls back to index 0 when none is large enough.
        int index = 0;
        {
            timeout /= 1000;
            for (int i = 0; i < times.length; i++) {
                if (times[i] >= timeout) {
                    index = i;
                    break;
                }
            }
        }

        autoLockItem.setSummaryText(descriptions[index]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.setting_auto_lock:
            new PinTimeoutDialog().show(this);
            break;
        case R.id.setting_auto_clean_copy:
            new ClipboardTimeoutDialog().show(this);
            break;
        case R.id.setting_reset_pin:
            startActivity(new Intent(this, SettingForgetPinActivity.class));
            break;
        case R.id.setting_pin_manage:
            // Without a PIN the setup screen is started for a result so onActivityResult can react
            // to a first-time set.
            if (AccountManager2.hasPin()) {
                //have pin, go to pin manage
                startActivity(new Intent(this, SettingPinManageActivity.class));
            } else {
                //not have pin, let the user to set one
                Intent intent = new Intent(this, PinReInputActivity.class);
                intent.putExtra("BUNDLE_FORGET_PIN", true);
                startActivityForResult(intent, REQUEST_CODE_RESET_PIN);
            }
            break;
        case R.id.bt_back:
            finish();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning intent is checked regardless of request code; only the
        // BUNDLE_PIN_FIRST_SET flag decides whether the dialog appears.
        if(data != null && data.getBooleanExtra("BUNDLE_PIN_FIRST_SET", false)){
            ConfirmDialog dialog = new ConfirmDialog();
            // The OK action goes to SecurityDialogCallback, which receives both this activity and
            // the dialog.
            dialog.setConfirmParams(getResources().getString(R.string.setting_vip_already_purchase_dialog_title),
                    getString(R.string.setting_pin_first_set_tips), null, 
                    getResources().getString(R.string.ok_str), new SecurityDialogCallback(this, dialog));
            dialog.show(this);
        }
    }

    /**
     * The timeout dialogs post ConfigMarker after a change, so the summaries are rebuilt.
     */
    @Override
    public void onSettingsChanged() {
        super.onSettingsChanged();
        refreshStatus();
    }

    @Override
    public void onAccountChanged() {
        super.onAccountChanged();
        // Signing in or out flips which PIN row is visible, so the whole status is rebuilt.
        refreshStatus();
    }
}
