/*
 * Reads the integer "status" from the authenticate reply sent by uploadAccountInfo and posts it as
 * a LoginStateEvent. A body that is not JSON or has no numeric "status" raises JSONException and
 * posts -1, and so does an HTTP failure.
 */
package com.jb.safebox.account;

import com.jb.safebox.EventMessages;
import com.jb.utils.http.HttpCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountStatusCallback implements HttpCallback {
    @Override
    public void onSuccess(String data) {
        try {
            JSONObject tempJson = new JSONObject(data);
            int status = tempJson.getInt("status");
            EventBus.getDefault().post(new EventMessages.LoginStateEvent(status));
        } catch (JSONException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new EventMessages.LoginStateEvent(-1));
        }
    }

    @Override
    public void onFailure(int httpCode, int networkCode, String error) {
        EventBus.getDefault().post(new EventMessages.LoginStateEvent(-1));
    }
}
