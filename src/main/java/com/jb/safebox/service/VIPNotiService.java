/*
 * Unbindable service that, on each start command, shows the coin purchase notification to non-VIP
 * users at most three times in total, counting showings in 'notification_alarm_times' of the
 * default preference file.
 */
package com.jb.safebox.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jb.safebox.util.CoinPurchaser;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.PreferenceHelper;

public class VIPNotiService extends Service{

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // 非VIP用户最多提醒3次
        PreferenceHelper sp = PreferenceHelper.getInstance("default_preference_file");
        int notiTimes = sp.getInt("notification_alarm_times", 0);
        // The count only grows when a notification is actually shown, so starts for VIP users
        // don't use up the three: counts 0, 1 and 2 show, 3 stops.
        if (notiTimes < 3) {
            if (!VipManager.getInstance(getBaseContext()).isVip()) {
                CoinPurchaser.getInstance().showNotification();
                CoinPurchaser.getInstance().setNotificationEnabled(true);
                notiTimes++;
                sp.put("notification_alarm_times", notiTimes);
            }
        }

        // Returns Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
