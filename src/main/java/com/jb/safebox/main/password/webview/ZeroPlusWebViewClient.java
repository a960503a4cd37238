/*
 * Drives the loading state of a ZeroPlusWebView. When a load finishes, it hides the progress
 * dialog and, unless a main-frame error was recorded, shows the page and runs its JavaScript.
 * Main-frame errors clear the view, set the web view's mIsLoadError flag and switch to the error
 * screen. That shared flag links the two callbacks, so an error reported during loading suppresses
 * the normal display in onPageFinished.
 */
package com.jb.safebox.main.password.webview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jb.utils.LogUtil;
import com.jb.utils.NetworkUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class ZeroPlusWebViewClient extends WebViewClient {
    ZeroPlusWebView mWebView;

    public ZeroPlusWebViewClient(ZeroPlusWebView webView) {
        mWebView = webView;
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != mWebView) {
                mWebView.stopLoading();
                mWebView.showErrorView();
            }
            super.handleMessage(msg);
        }
    };

    private void getRespStatus(final WebView view , final String url){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int statusCode = -1 ;
                try {
                    HttpHead httpHead = new HttpHead(url);
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpResponse response = client.execute(httpHead);
                    statusCode = response.getStatusLine().getStatusCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (statusCode == -1 || statusCode >= 400) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mWebView.dismissProgressDialog();
        // onPageFinished still fires after a failed load, so this check keeps the error view from
        // being replaced by the broken page.
        if (mWebView.mIsLoadError) {
            return;
        }
        mWebView.showWebView();
        mWebView.doJS(view);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        LogUtil.logDebug("onReceivedError");
        super.onReceivedError(view, request, error);
        // Only main-frame failures count; sub-resource errors are ignored. A host-lookup failure
        // is also skipped when NetworkUtils.sIgnoreHostLookupError is true: with the flag set and
        // ERROR_HOST_LOOKUP the condition is false, while any other code, or the flag cleared,
        // shows the error view.
        if (request.isForMainFrame() && (!NetworkUtils.sIgnoreHostLookupError || error.getErrorCode() != ERROR_HOST_LOOKUP)) {
            // 加载错误，显示错误页面
            mWebView.clearView();
            mWebView.mIsLoadError = true;
            mWebView.showErrorView();
        }
    }

}
