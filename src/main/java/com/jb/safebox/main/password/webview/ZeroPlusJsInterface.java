/*
 * Bridges page JavaScript to the app: the object is handed to a WebView so scripts can log, read
 * encoded device info, trigger the view's back action, pass captured login fields to the password
 * editor, or show a toast. Methods marked @JavascriptInterface are called on the WebView's bridge
 * thread, not the UI thread, so goBack posts its work to the supplied Handler.
 */
package com.jb.safebox.main.password.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jb.safebox.main.password.activity.EditPasswordActivity;
import com.jb.utils.AppUtils;
import com.jb.utils.DeviceInfo;
import com.jb.utils.LogUtil;

public class ZeroPlusJsInterface {
    private Context mContext;
    private Handler mHandler;
    ZeroPlusWebView mWebView;
    private int mEntrance;

    public ZeroPlusJsInterface(Context context, Handler handler, int from, ZeroPlusWebView webView) {
        mContext = context;
        mHandler = handler;
        mEntrance = from;
        mWebView = webView;
    }

    public void setEntrance(int entrance) {
        mEntrance = entrance;
    }

    @JavascriptInterface
    public void log(String arg) {
        Log.d("ZeroPlusJs" , "页面返回日志信息：" + arg);
    }

    @JavascriptInterface
    public String client() {
        return DeviceInfo.getEncodedDeviceInfo(mContext);
    }

    @JavascriptInterface
    public void goBack() {
        // Posting runs backEvent on the Handler's thread instead of the JavaScript bridge thread
        // that invoked goBack.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mWebView.backEvent();
            }
        });
    }

    @JavascriptInterface
    public void saveInputInfo(String userName, String pswd, String url, String title) {
        LogUtil.logDebug("saveInputInfo  userName= " + userName);
        // The four page values go under the editor's extra keys. extra_from is fixed at 1 for
        // every request from this bridge, and startActivitySafely launches the intent from the
        // stored Context.
        Intent intent = new Intent(mContext, EditPasswordActivity.class);
        intent.putExtra("EXTRA_KEY_NAME", userName);
        intent.putExtra("EXTRA_KEY_PASS", pswd);
        intent.putExtra("extra_key_url", url);
        intent.putExtra("extra_key_title", title);
        intent.putExtra("extra_from", 1);
        AppUtils.startActivitySafely(mContext, intent);
    }
    
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
}
