package com.android.vending.billing.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    private a listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.a();
        }
    }
}
