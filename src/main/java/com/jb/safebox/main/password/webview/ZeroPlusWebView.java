package com.jb.safebox.main.password.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.jb.safebox.R;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.utils.CommonUtils;
import com.jb.utils.PreferenceHelper;

import org.json.JSONObject;

/**
 * Browser of the password layer. Pages reach ZeroPlusJsInterface as window.ZeroPlusJs; the add
 * button reads the page's login fields through it, and the auto-fill panel writes them.
 */
public class ZeroPlusWebView extends WebView {

    /**
     * Name under which pages and the downloaded access.js reach ZeroPlusJsInterface.
     */
    public static final String JS_INTERFACE_NAME = "ZeroPlusJs";

    /**
     * Reads the first password field and the last text field before it, and hands them with the
     * page address and title to saveInputInfo.
     */
    private static final String SAVE_INPUT_JS = "(function(){var u='',p='',f=document.getElementsByTagName('input');"
            + "for(var i=0;i<f.length;i++){var t=(f[i].type||'text').toLowerCase();"
            + "if(t=='password'){p=f[i].value;break;}"
            + "if(t=='text'||t=='email'||t=='tel'){u=f[i].value;}}"
            + JS_INTERFACE_NAME + ".saveInputInfo(u,p,location.href,document.title);})();";

    /**
     * Writes the password into the first password field and the user name into the last text
     * field before it.
     */
    private static final String AUTO_FILL_JS = "(function(u,p){var l=null,f=document.getElementsByTagName('input');"
            + "for(var i=0;i<f.length;i++){var t=(f[i].type||'text').toLowerCase();"
            + "if(t=='password'){f[i].value=p;if(l){l.value=u;}return;}"
            + "if(t=='text'||t=='email'||t=='tel'){l=f[i];}}})";

    /**
     * Set by ZeroPlusWebViewClient when a page fails to load; each loadUrl clears it.
     */
    public boolean mIsLoadError = false;

    private UrlAccount mBean;
    private String mCurrentUrl;
    private ProgressBar mProgressBar;

    public ZeroPlusWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new ZeroPlusWebViewClient(this));
        // Pages opened here save their logins as entries from the browser (from = 1).
        addJavascriptInterface(new ZeroPlusJsInterface(context, new Handler(Looper.getMainLooper()), 1, this),
                JS_INTERFACE_NAME);

        // A thin bar along the top edge while a page loads.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                CommonUtils.dpToPxInt(3), 0, 0));
    }

    /**
     * The account whose site this view shows; its URL stands for the page until one loads.
     */
    public void setBean(UrlAccount bean) {
        mBean = bean;
    }

    /**
     * An empty address loads nothing; an address without a scheme is opened over http.
     */
    @Override
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.contains("://") && !url.startsWith("javascript:") && !url.startsWith("about:")) {
            url = "http://" + url;
        }
        mCurrentUrl = url;
        mIsLoadError = false;
        mProgressBar.setVisibility(VISIBLE);
        super.loadUrl(url);
    }

    /**
     * Goes back in the page history; false when there is no earlier page.
     */
    public boolean backEvent() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * The address of the page shown, or the one last asked for while it loads or after it failed.
     */
    public String getCurrentUrl() {
        String url = getUrl();
        if (url != null && !mIsLoadError && url.startsWith("http")) {
            return url;
        }
        if (mCurrentUrl == null && mBean != null) {
            return mBean.getUrl();
        }
        return mCurrentUrl;
    }

    /**
     * Runs the downloaded access.js (prefs "setting", url_account_js) on the loaded page.
     */
    public void doJS(WebView view) {
        String js = PreferenceHelper.getInstance("setting").getString("url_account_js", "");
        if (!TextUtils.isEmpty(js)) {
            view.evaluateJavascript(js, null);
        }
    }

    /**
     * Reads the login typed into the page and opens the add screen with it.
     */
    public void doSaveInputInfos() {
        evaluateJavascript(SAVE_INPUT_JS, null);
    }

    public void doAutoFillInfos(String userName, String password) {
        evaluateJavascript(AUTO_FILL_JS + "(" + JSONObject.quote(userName) + ","
                + JSONObject.quote(password) + ");", null);
    }

    public void showWebView() {
        setVisibility(VISIBLE);
    }

    /**
     * Replaces the failed page with a short notice.
     */
    public void showErrorView() {
        dismissProgressDialog();
        String html = "<html><body style=\"text-align:center;padding-top:40%\">"
                + TextUtils.htmlEncode(getResources().getString(R.string.url_account_load_error))
                + "</body></html>";
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void dismissProgressDialog() {
        mProgressBar.setVisibility(GONE);
    }
}
