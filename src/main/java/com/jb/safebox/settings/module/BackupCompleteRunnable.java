/*
 * Runs from a post made by CloudDownloadCallback once storage info has arrived, then draws the
 * used and total sizes, shows the percent unit, and sets the state text to backup-complete with
 * its icon.
 */
package com.jb.safebox.settings.module;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jb.safebox.R;

class BackupCompleteRunnable implements Runnable {
    final CloudDownloadCallback owner;
    final int capacityKb;

    BackupCompleteRunnable(CloudDownloadCallback owner, int capacityKb) {
        this.owner = owner;
        this.capacityKb = capacityKb;
    }

    @Override
    public void run() {
        owner.activity.updateProgress(owner.usedSizeKb, capacityKb);
        (owner.activity.sizePercentUnitText).setVisibility(View.VISIBLE);
        final Drawable d = owner.activity.getResources().getDrawable(R.drawable.setting_cloud_backup_completed);
        // Compound drawables are drawn at their bounds, so the bounds must be set to the intrinsic
        // size before the drawable is attached.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        (owner.activity.stateText).setCompoundDrawables(d, null, null, null);
        (owner.activity.stateText).setText(owner.activity.getResources().getString(R.string.setting_cloud_backup_complete));
    }
}
