package com.evrotia.commerce.daemon.strategy;

import android.content.ComponentName;
import android.content.Intent;

import com.evrotia.commerce.daemon.DaemonStrategy;

/**
 * Android 5.1 (API 22): as DefaultStrategy, but the other side is also woken through its
 * receiver, whose broadcast starts its process even where the service start alone is not enough.
 */
public class Api22Strategy extends DefaultStrategy {

    public Api22Strategy(DaemonStrategy wrapped) {
        super(wrapped);
    }

    @Override
    protected void wakePeer() {
        super.wakePeer();
        if (peer.receiverName != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), peer.receiverName));
            context.sendBroadcast(intent);
        }
    }
}
