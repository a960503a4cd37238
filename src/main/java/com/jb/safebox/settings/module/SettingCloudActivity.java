package com.jb.safebox.settings.module;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.amazon.StoragePaths;
import com.jb.safebox.amazon.UserProfileManager;
import com.jb.safebox.amazon.network.TransferCommands;
import com.jb.safebox.settings.OnSettingValueChangeListener;
import com.jb.safebox.settings.SettingsPreferences;
import com.jb.safebox.settings.view.CloudProgressView;
import com.jb.safebox.settings.view.DeskSettingItemCheckBoxView;
import com.jb.safebox.settings.view.DeskSettingItemView;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.safebox.vip.VipActivityLauncher;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.CommonUtils;
import com.jb.utils.NetworkUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Private cloud settings page showing storage usage, transfer state and a Wi-Fi sync switch.
 * onCreate sets views by whether an account exists and whether the user is VIP, then asks for the
 * images listing when online. Main-thread EventBus handlers keep two name lists: ItemSelectedEvent
 * adds a file to uploads (position 1) or downloads (position 2), ItemLongPressEvent and
 * TabSelectedEvent remove one, and updateTransferState turns the lists into state text, icon and a
 * spinning sync icon. A PurchaseEvent for the images directory starts a profile fetch carrying the
 * listing's total size.
 */
public class SettingCloudActivity extends SettingBaseActivity implements View.OnClickListener, OnSettingValueChangeListener {
    private DeskSettingItemCheckBoxView privateCloudItem;

    private DeskSettingItemCheckBoxView wifiSyncItem;

    private CloudProgressView progressView;

    private ImageView syncIcon;

    private TextView sizePercentText;

    TextView sizePercentUnitText;

    private TextView vipText;

    private TextView sizeText;

    TextView stateText;

    /**
     * Names of '.gosafebox' files being downloaded; no name appears twice because handlers check
     * contains before adding.
     */
    private List downloadingFiles;

    private List uploadingFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_cloud);

        ToolbarView view = (ToolbarView) findViewById(R.id.tool_bar_view);
        view.setBtBack(this);
        view.setTitle(R.string.setting_privatecloud);

        privateCloudItem = (DeskSettingItemCheckBoxView) findViewById(R.id.setting_private_cloud);
        privateCloudItem.setOnValueChangeListener(this);

        wifiSyncItem = (DeskSettingItemCheckBoxView) findViewById(R.id.setting_wifi_synchronous);
        wifiSyncItem.setOnValueChangeListener(this);
        wifiSyncItem.setIsCheck(SettingsPreferences.getInstance().isCloudWifiSync());

        progressView = (CloudProgressView) findViewById(R.id.cloud_process_view);
        syncIcon = (ImageView) findViewById(R.id.iv_cloud_sync);
        sizePercentText = (TextView) findViewById(R.id.tv_cloud_size_percent);
        sizeText = (TextView) findViewById(R.id.tv_cloud_size);
        stateText = (TextView) findViewById(R.id.tv_cloud_state);
        stateText.setText(getResources().getString(R.string.setting_cloud_loading));
        // Padding between the state icon and its text.
        stateText.setCompoundDrawablePadding(CommonUtils.dpToPxInt(12));
        Drawable logoutCloudEnable = getResources().getDrawable(R.drawable.setting_cloud_nologin);
        // setCompoundDrawables draws nothing unless the drawable's bounds are set, so each icon is
        // bounded to its intrinsic size first.
        logoutCloudEnable.setBounds(0, 0, logoutCloudEnable.getIntrinsicWidth(), logoutCloudEnable.getIntrinsicHeight());
        stateText.setCompoundDrawables(logoutCloudEnable, null, null, null);

        sizePercentUnitText = (TextView) findViewById(R.id.tv_cloud_size_percent_unit);
        vipText = (TextView) findViewById(R.id.tv_cloud_vip);
        vipText.setOnClickListener(this);

        // With no account the percent, its unit and the VIP link are hidden and the size line
        // shows the unused text.
        if (AccountManager2.currentAccount() == null) {
            sizePercentText.setVisibility(View.GONE);
            sizePercentUnitText.setVisibility(View.GONE);
            vipText.setVisibility(View.GONE);
            sizeText.setText(getResources().getString(R.string.setting_cloud_unused));
            stateText.setCompoundDrawables(logoutCloudEnable, null, null, null);
        } else {
            // Non-VIP users see an expansion offer that opens the VIP page; VIP users don't see
            // the link at all.
            if (!VipManager.getInstance(this).isVip()) {
                vipText.setText(getResources().getString(R.string.setting_cloud_vip_expansion));
            } else {
                vipText.setVisibility(View.GONE);
            }
        }

        // Offline, the loading message is replaced by the no-network message and no listing is
        // requested.
        if (NetworkUtils.isNetworkAvailable(this)) {
            TransferCommands.fetchImagesListing(this);
        } else {
            String notConnectStr = getResources().getString(R.string.webview_error_no_network_connect_failed);
            stateText.setText(notConnectStr);
        }

        downloadingFiles = new ArrayList<String>();
        uploadingFiles = new ArrayList<String>();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAWSTransfer(EventMessages.ItemSelectedEvent itemSelectedEvent) {
        final String fileName = itemSelectedEvent.title;

        // Only names ending in '.gosafebox' are tracked; other files leave the lists untouched.
        if (fileName.endsWith(".gosafebox")) {
            switch (itemSelectedEvent.position) {
            case 1:
                // A repeated event for a file already listed changes nothing, so the count isn't
                // inflated.
                if (!uploadingFiles.contains(fileName)) {
                    uploadingFiles.add(fileName);
                    updateTransferState(itemSelectedEvent.position);
                    setSyncAnimating(true);
                }
                break;
            case 2:
                if (!downloadingFiles.contains(fileName)) {
                    downloadingFiles.add(itemSelectedEvent.title);
                    updateTransferState(itemSelectedEvent.position);
                    setSyncAnimating(true);
                }
                break;
            default:
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAWSDownloadState(EventMessages.TabSelectedEvent tabSelectedEvent) {
        final String fileName = tabSelectedEvent.label;
        // remove returns true only if the name was listed, so unknown or repeated removals skip
        // the state update.
        if (fileName.endsWith(".gosafebox") && downloadingFiles.remove(fileName)) {
            updateTransferState(2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAWSUploadState(EventMessages.ItemLongPressEvent itemLongPressEvent) {
        final String fileName = itemLongPressEvent.title;
        if (fileName.endsWith(".gosafebox") && uploadingFiles.remove(fileName)) {
            updateTransferState(1);
        }
    }

    /**
     * The text for the given position changes only while its list still has entries; once both
     * lists are empty the complete state wins and the spin stops. Example: uploads a and b show
     * "2" plus the uploading text, one removal shows "1", and the last removal with no downloads
     * shows backup complete.
     */
    private void updateTransferState(int position) {
        switch (position) {
        case 1:
            if (uploadingFiles.size() > 0) {
                stateText.setText(uploadingFiles.size() + " "
                        + getResources().getString(R.string.setting_cloud_uploading_count));
                Drawable uploadingLogo = getResources().getDrawable(R.drawable.setting_cloud_uploading);
                uploadingLogo.setBounds(0, 0, uploadingLogo.getIntrinsicWidth(), uploadingLogo.getIntrinsicHeight());
                stateText.setCompoundDrawables(uploadingLogo, null, null, null);
            }
            break;
        case 2:
            if (downloadingFiles.size() > 0) {
                stateText.setText(downloadingFiles.size() + " "
                        + getResources().getString(R.string.setting_cloud_downloading_count));
                Drawable downloadingLogo = getResources().getDrawable(R.drawable.setting_cloud_downloading);
                downloadingLogo.setBounds(0, 0, downloadingLogo.getIntrinsicWidth(),
                        downloadingLogo.getIntrinsicHeight());
                stateText.setCompoundDrawables(downloadingLogo, null, null, null);
            }
            break;
        default:
            break;
        }

        if (downloadingFiles.size() == 0 && uploadingFiles.size() == 0) {
            stateText.setText(getResources().getString(R.string.setting_cloud_backup_complete));
            Drawable backupCompletedLogo = getResources().getDrawable(R.drawable.setting_cloud_backup_completed);
            backupCompletedLogo.setBounds(0, 0, backupCompletedLogo.getIntrinsicWidth(),
                    backupCompletedLogo.getIntrinsicHeight());
            stateText.setCompoundDrawables(backupCompletedLogo, null, null, null);
            setSyncAnimating(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAWSImage(EventMessages.PurchaseEvent purchaseEvent) {
        // Only the images directory listing triggers a profile fetch.
        if (StoragePaths.IMAGES_DIR.equals(purchaseEvent.dir)) {
            long sumSize = 0;
            // A missing root counts as a total of 0.
            if (purchaseEvent.root != null) {
                sumSize = purchaseEvent.root.getSize();
            }
            // Shifting right by 10 divides by 1024, e.g. 5242880 becomes 5120.
            UserProfileManager.fetchProfile(new CloudDownloadCallback(this, sumSize >> 10));
        }
    }

    private void setSyncAnimating(boolean isAnimating) {
        if (isAnimating) {
            // Starts a spin only if none is attached, so a stream of transfer events doesn't
            // restart it.
            if (syncIcon.getAnimation() == null) {
                // A full turn around the icon's center every 500 ms at constant speed, repeating
                // until cleared.
                RotateAnimation ra = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                ra.setDuration(500);
                ra.setInterpolator(new LinearInterpolator());
                ra.setRepeatCount(Animation.INFINITE);
                syncIcon.startAnimation(ra);
            }
        } else {
            syncIcon.clearAnimation();
        }
    }

    /**
     * Package-private so code elsewhere in this package can call it. Example: usedSize 512 and
     * sumSize 2048 give a fraction of 0.25, bar progress 0.25, percent text "25.0" and size text
     * "512 KB/2.0 MB".
     */
    void updateProgress(long usedSize, int sumSize) {
        float percent = (usedSize * 1.0f) / sumSize;
        progressView.setProgress(percent);
        DecimalFormat df = new DecimalFormat("0.0");

        // 百分比
        String percentText = String.valueOf(df.format(percent * 100));
        sizePercentText.setText(percentText);

        // 大小
        sizeText.setText(formatSize(usedSize) + File.separator + formatSize(sumSize));
    }

    /**
     * Sizes here are in KB: e.g. 512 gives "512 KB", 5120 gives "5.0 MB", 2097152 gives "2.0 GB".
     */
    private static String formatSize(long sizeKb) {
        DecimalFormat df = new DecimalFormat("0.0");
        // The boundaries are exclusive: 1024 already gives "1.0 MB" and 1048576 gives "1.0 GB".
        if (sizeKb < 1024) {
            return sizeKb + " KB";
        } else if (sizeKb < 1024 * 1024) {
            return df.format(sizeKb / 1024f) + " MB";
        }
        return df.format(sizeKb / (1024f * 1024f)) + " GB";
    }

    @Override
    public boolean onSettingValueChanged(DeskSettingItemView view, Object obj) {
        if (view == privateCloudItem) {
            privateCloudItem.getIsCheck();
        } else if (view == wifiSyncItem) {
            // Reads the switch's own state rather than obj.
            final boolean isCheck = wifiSyncItem.getIsCheck();

            // setCloudWifiSync skips the write when the value hasn't changed.
            SettingsPreferences.getInstance().setCloudWifiSync(isCheck); // 刷新sp

            if (isCheck) {
                // Turning sync on enqueues a request only when online on a non-Wi-Fi network;
                // turning it off always enqueues one.
                if (NetworkUtils.isNetworkAvailable(this) && !NetworkUtils.isWifi(this)) {
                    TransferCommands.enqueueWifiSync(this, true);
                }
            } else {
                TransferCommands.enqueueWifiSync(this, false);
            }
        }
        // Every change counts as handled, whichever view sent it.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_cloud_vip:
            VipActivityLauncher.startVipActivity(SettingCloudActivity.this);
            // Slides the VIP page in from the right as this page leaves to the left.
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
        case R.id.bt_back:
            finish();
            break;
        default:
            break;
        }

    }
}
