package com.evrotia.commerce.tokencoin.integralwall;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.utils.TaskRunner;
import com.evrotia.commerce.tokencoin.database.TokenCoinProvider;

/**
 * Picks up ad-state rows written by other callers so the in-memory appStates matches the provider.
 */
class AppAdsContentObserver extends ContentObserver {
    final AppAdsDataManager owner;

    AppAdsContentObserver(AppAdsDataManager owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        LogUtils.i(AppAdsDataManager.TAG, "[AppAdsDataManager.ContentObserver::onChange] uri:" + uri.toString());

        TokenCoinProvider.ChangeInfo info = TokenCoinProvider.ChangeInfo.parse(uri);

        // Ignore changes made by this process itself
        if (info != null && info.getCallerName() != null && !info.getCallerName().equals(TokenCoinProvider.getCallerName(owner.context))) {
            switch (TokenCoinProvider.URI_MATCHER.match(info.getUri())) {
                // Only the ads state table is handled. The query and merge run on TaskRunner
                // rather than the observer's thread.
                case TokenCoinProvider.CODE_APP_ADS_STATE:
                    TaskRunner.execute(new ProviderChangeTask(this, info));
                    break;
            }
        }
    }
}
