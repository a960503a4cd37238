/*
 * Handles the reply to one secure POST. It decrypts the body, reads the status from the JSON and
 * passes the outcome to the caller's listener. Statuses 403, 40020, 40021 and 40023, whether from
 * a reply or from an HTTP failure, count as key errors. The first one starts a key exchange and a
 * resend through KeyUpdateRetryCallback with this same handler; the second gives up.
 */
package com.jb.safebox.util;

import com.jb.utils.LogUtil;
import com.jb.utils.http.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

class SecureResponseHandler implements HttpCallback {
    final SecureRequestSender owner;
    final RequestParams params;
    
    SecureResponseHandler(SecureRequestSender sender, RequestParams params) {
        this.owner = sender;
        this.params = params;
    }
    
    @Override
    public void onSuccess(String str) {
        LogUtil.logAlpha("str= " + str);
        String strDecrypt = owner.securityManager.decryptSecret(str);
        LogUtil.logAlpha("strDecrypt= " + strDecrypt);
        try {
            JSONObject jsonObject = new JSONObject(strDecrypt);
            // A missing or non-numeric status reads as -1.
            int status = jsonObject.optInt("status", -1);
            if (status != 0) {
                if (handleKeyError(status)) {
                    return;
                }

                if (params.listener != null) {
                    params.listener.onSuccess(strDecrypt);
                    return;
                }
            }
            
        } catch (JSONException e) {
            // Decrypted text that is not valid JSON falls through to the onFailure(0, 0, "") call
            // below.
            e.printStackTrace();
        }
        
        if (params.listener != null) {
            params.listener.onFailure(0, 0, "");
        }
    }
    
    /**
     * @return true if key error has been handled
     */
    private boolean handleKeyError(int status) {
        LogUtil.logAlpha("onSecurityKeyError  status=  " + status);
        if ((status == 403) || (status == 40021) || (status == 40023) || (status == 40020)) {                
            retryCount++;
            LogUtil.logAlpha("onSecurityKeyError  try update SecretKey=  " + retryCount);
            // The resend reuses this handler, so the first key error raises retryCount from 0 to 1
            // and refreshes the key, and the second raises it to 2 and reports failure with the
            // key-error status.
            if (retryCount >= 2) {
                if (params.listener != null) {
                    params.listener.onFailure(status, 0, "");
                }
            } else {
                owner.securityManager.exchangeInBackground(new KeyUpdateRetryCallback(this, this));
            }
            // True means the listener was told or a resend is pending, so neither caller may
            // report again.
            return true;
        }
        
        return false;
    }
    
    public int retryCount = 0;//失败重试次数
    
    @Override
    public void onFailure(int status, int reason, String description) {
        // HTTP failure statuses go through the same key-error check, so a 403 failure also
        // triggers a key refresh.
        if (!handleKeyError(status)) {
            LogUtil.logDebug("doSecretHttp fail");
            if (params.listener != null) {
                params.listener.onFailure(status, reason, description);
            }
        }
    }
}
