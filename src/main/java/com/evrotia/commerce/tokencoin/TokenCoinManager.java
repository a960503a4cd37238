package com.evrotia.commerce.tokencoin;

import android.content.Context;

import com.evrotia.commerce.tokencoin.account.AccountInfo;
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager.PurchaseCallback;
import com.evrotia.commerce.tokencoin.manager.HttpClientFactory;
import com.evrotia.commerce.tokencoin.order.AbsOrderSubmitCallback;
import com.evrotia.commerce.tokencoin.order.Order;
import com.evrotia.commerce.tokencoin.order.OrderSubmitter;
import com.jb.utils.AppUtils;

/**
 * The coins of the user's coin account and their exchange for commodities.
 */
public class TokenCoinManager {

	/**
	 * Exchange types: pay with the free coins earned on the wall, or with paid coins.
	 */
	public static final int TYPE_INTEGRAL = 0;
	public static final int TYPE_BONUS = 1;

	/**
	 * Failure reasons given before any order is sent.
	 */
	public static final int REASON_NOT_LOGGED_IN = 1;
	public static final int REASON_NOT_ENOUGH_COINS = 2;

	private static TokenCoinManager instance;

	private final Context context;

	private final OrderSubmitter orderSubmitter;

	private TokenCoinManager(Context context) {
		this.context = context.getApplicationContext();
		orderSubmitter = new OrderSubmitter(this.context, HttpClientFactory.getHttpClient(this.context));
	}

	public static synchronized TokenCoinManager getInstance(Context context) {
		if (instance == null) {
			instance = new TokenCoinManager(context);
		}
		return instance;
	}

	/**
	 * The wall can earn coins only where apps can be installed from Google Play and a Google
	 * account can carry the coin account.
	 */
	public static boolean isIntegralWallAvailable(Context context) {
		return AppUtils.isMarketInstalled(context) && AccountManager.getInstance(context).hasAccount();
	}

	/**
	 * Free coins plus paid coins, as last synced.
	 */
	public int getTotalCoin() {
		AccountInfo info = AccountManager.getInstance(context).getInfo();
		return info.getIntegral() + Math.max(0, info.getBonus());
	}

	/**
	 * Sends a commodity order that takes the commodity's price from the coins of the given type.
	 * Without a coin account, or with too few coins, it fails at once and sends nothing.
	 */
	public void exchange(Context context, int type, final CommodityInfo info, final PurchaseCallback callback) {
		AccountManager accountManager = AccountManager.getInstance(this.context);
		if (info == null || !accountManager.isLoggedIn()) {
			callback.onPurchaseFailure(info, REASON_NOT_LOGGED_IN);
			return;
		}
		AccountInfo account = accountManager.getInfo();
		int coins = type == TYPE_BONUS ? Math.max(0, account.getBonus()) : account.getIntegral();
		if (coins < info.price) {
			callback.onPurchaseFailure(info, REASON_NOT_ENOUGH_COINS);
			return;
		}
		orderSubmitter.submit(Order.createCommodityOrder(this.context, info), new AbsOrderSubmitCallback() {
			@Override
			protected void onSuccess(Order order, int errorCode) {
				callback.onPurchaseSuccess(info);
			}

			@Override
			protected void onFail(Order order, int errorCode) {
				callback.onPurchaseFailure(info, errorCode);
			}
		});
	}
}
