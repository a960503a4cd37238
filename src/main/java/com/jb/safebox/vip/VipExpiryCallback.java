/*
 * Turns the answer to VipManager.queryVipExpiry into a TimestampEvent on the default EventBus.
 * Unparseable json yields 0 through parseExpiresIn, and a failed request also posts 0, so
 * subscribers get an event on both paths.
 */
package com.jb.safebox.vip;

import com.jb.safebox.EventMessages;
import com.jb.utils.http.HttpCallback;

import org.greenrobot.eventbus.EventBus;

class VipExpiryCallback implements HttpCallback {
    final VipManager manager;

    VipExpiryCallback(VipManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(final String jsonString) {
        long expirySeconds = VipJsonParser.parseExpiresIn(jsonString);
        EventBus.getDefault().post(
            new EventMessages.TimestampEvent(expirySeconds));
    }

    @Override
    public void onFailure(int code, int subCode, String message) {
        EventBus.getDefault().post(new EventMessages.TimestampEvent(0L));
    }
}
