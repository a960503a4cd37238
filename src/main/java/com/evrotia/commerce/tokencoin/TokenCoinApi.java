package com.evrotia.commerce.tokencoin;

import android.content.Context;

import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;
import com.evrotia.commerce.tokencoin.manager.IntegralWallSettings;
import com.evrotia.commerce.tokencoin.manager.ProductInfo;
import com.evrotia.commerce.tokencoin.manager.ProductInfoManager;
import com.jb.utils.PreferenceHelper;

/**
 * Starts the SDK for the hosting product.
 */
public class TokenCoinApi {

	/**
	 * onLoadFail code of init when there is no coin account yet.
	 */
	public static final int ERROR_NOT_LOGGED_IN = -4;

	private static TokenCoinApi instance;

	private final Context context;

	private boolean initialized;

	private TokenCoinApi(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized TokenCoinApi getInstance(Context context) {
		if (instance == null) {
			instance = new TokenCoinApi(context);
		}
		return instance;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Sets the product, keeps the product type and advertising id for later restarts of the wall,
	 * looks up the coin account in the background, resumes the tracking of clicked ads when there
	 * are any, and syncs the coins of a known account; the callback (may be null) hears the sync.
	 */
	public void init(ProductInfo.ProductType type, String googleAdId, LoadCallback callback) {
		if (type == null) {
			type = ProductInfo.ProductType.Safebox;
		}
		ProductInfoManager.getInstance().setProductInfo(ProductInfo.create(type));
		PreferenceHelper preferences = IntegralWallSettings.getInstance(context).getPreferences();
		preferences.putInt("product_type", type.getValue());
		preferences.putString("google_ad_id", googleAdId);
		initialized = true;

		AccountManager accountManager = AccountManager.getInstance(context);
		accountManager.refresh(null);
		if (preferences.getBoolean("require_init_on_create")) {
			IntegralWallManager.getInstance(context).getAdManager().startProcessing();
		}
		if (accountManager.isLoggedIn()) {
			accountManager.loadCoinInfo(AccountManager.TokenCoinLoadControl.IfNotLoaded, callback);
		} else if (callback != null) {
			callback.onLoadFail(ERROR_NOT_LOGGED_IN);
		}
	}
}
