/*
 * Opens the VIP settings screen from any Context, going through AppUtils.startActivitySafely
 * instead of calling startActivity directly.
 */
package com.jb.safebox.vip;

import android.content.Context;
import android.content.Intent;

import com.jb.safebox.settings.module.SettingVipActivityForUserC;
import com.jb.utils.AppUtils;

public class VipActivityLauncher {
    public static void startVipActivity(Context activity) {
        AppUtils.startActivitySafely(activity,
            new Intent(activity, SettingVipActivityForUserC.class));
    }
}
