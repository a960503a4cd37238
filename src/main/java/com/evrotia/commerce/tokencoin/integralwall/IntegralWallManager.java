package com.evrotia.commerce.tokencoin.integralwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evrotia.commerce.tokencoin.R;
import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.TokenCoinManager;
import com.evrotia.commerce.tokencoin.account.AccountInfo;
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.database.AppAdStateInfo;
import com.evrotia.commerce.tokencoin.database.TokenCoinDatabaseHelper;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.manager.HttpClientFactory;
import com.evrotia.commerce.tokencoin.order.AbsOrderSubmitCallback;
import com.evrotia.commerce.tokencoin.order.Order;
import com.evrotia.commerce.tokencoin.order.OrderSubmitter;
import com.evrotia.commerce.tokencoin.util.PendingActionTable;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.utils.AppUtils;

/**
 * The offer wall's entry for screens: loads the coin account and the ads, handles taps on ads,
 * pays the coins of activated apps (open orders) and exchanges coins for commodities.
 */
public class IntegralWallManager implements AdStateNotifier.AdStateListener {

	/**
	 * Result of an exchange of coins for a commodity, on the network thread.
	 */
	public interface PurchaseCallback {

		void onPurchaseSuccess(CommodityInfo info);

		/**
		 * @param reason
		 *            a TokenCoinManager.REASON_* code, or the order server's error code
		 */
		void onPurchaseFailure(CommodityInfo info, int reason);
	}

	/**
	 * onAdsLoadFailed code when no coin account could be loaded.
	 */
	public static final int ERROR_LOGIN = -3;

	private static IntegralWallManager instance;

	private final Context context;

	private final AppAdsDataManager adManager;

	private final OrderSubmitter orderSubmitter;

	/**
	 * The commodity of the last exchange until one succeeds; the wall offers to buy it once the
	 * coins suffice.
	 */
	private CommodityInfo currentCommodity;

	private int exchangeType;

	private PurchaseCallback exchangeCallback;

	private boolean purchasing;

	private AlertDialog buyDialog;

	private IntegralWallManager(Context context) {
		this.context = context.getApplicationContext();
		orderSubmitter = new OrderSubmitter(this.context, HttpClientFactory.getHttpClient(this.context));
		adManager = new AppAdsDataManager(this.context, TokenCoinDatabaseHelper.getInstance(this.context),
				this, TokenCoinApi.getInstance(this.context).isInitialized());
	}

	public static synchronized IntegralWallManager getInstance(Context context) {
		if (instance == null) {
			instance = new IntegralWallManager(context);
		}
		return instance;
	}

	public AppAdsDataManager getAdManager() {
		return adManager;
	}

	/**
	 * Drops ad states that are no longer valid.
	 */
	public void refreshAds() {
		adManager.refresh();
	}

	/**
	 * Logs in to the coin account (asking which Google account when there are several) and syncs
	 * its coins, then loads the ads for the listener; a failed login fails the load with
	 * ERROR_LOGIN.
	 */
	public void ensureAccountLoaded(Activity activity, final AppAdsListener listener) {
		AccountManager.getInstance(context).login(false, activity, true,
				new AccountManager.LoginListener() {
					@Override
					public void onLoginSuccess(AccountInfo info) {
						adManager.loadAppAdsData(true, true, true, new AppAdsListenerBridge(listener));
					}

					@Override
					public void onLoginFail() {
						listener.onAdsLoadFailed(ERROR_LOGIN);
					}
				});
	}

	/**
	 * An installed app is opened, which activates it; otherwise the click is recorded, the app
	 * is set to open once installed, and its store page is shown.
	 */
	public void onAdClicked(Context context, AppAdDataBean adInfo) {
		if (adInfo == null) {
			return;
		}
		String pkgName = adInfo.getPackageName();
		if (AppUtils.isPackageInstalled(context, pkgName)) {
			adManager.onAppAdClicked(adInfo);
			AppUtils.startActivitySafely(context,
					context.getPackageManager().getLaunchIntentForPackage(pkgName));
		} else {
			adManager.setAppAdClickState(adInfo);
			PendingActionTable.getInstance(context).put(pkgName, PendingActionTable.ACTION_OPEN);
			if (TokenCoinApi.getInstance(context).isInitialized()) {
				adManager.startProcessing();
			}
			if (!AppUtils.startActivitySafely(context,
					new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)))) {
				AppUtils.openUrl(context, "https://play.google.com/store/apps/details?id=" + pkgName);
			}
		}
	}

	/**
	 * The package's ad state, or null.
	 */
	public AppAdStateInfo findAdRecord(String pkgName) {
		return adManager.findState(pkgName);
	}

	public CommodityInfo getCurrentCommodity() {
		return currentCommodity;
	}

	/**
	 * Forgets a running exchange, so the buy dialog may show again.
	 */
	public void resetPurchasing() {
		purchasing = false;
	}

	/**
	 * Once the coins cover the commodity of the last exchange, asks the user whether to exchange
	 * them now; the result goes to that exchange's callback. Shown only on a running activity, and
	 * not while an exchange runs.
	 */
	public void showBuyDialog(Context context) {
		final CommodityInfo commodity = currentCommodity;
		if (commodity == null || purchasing || !(context instanceof Activity)
				|| ((Activity) context).isFinishing()) {
			return;
		}
		if (buyDialog != null && buyDialog.isShowing()) {
			return;
		}
		int coins = TokenCoinManager.getInstance(context).getTotalCoin();
		if (coins < commodity.price) {
			return;
		}
		final Context dialogContext = context;
		buyDialog = new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.tokencoin_buy_dialog_message, coins, commodity.name))
				.setPositiveButton(R.string.tokencoin_buy_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exchange(dialogContext, exchangeType, commodity, exchangeCallback);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		buyDialog.show();
	}

	/**
	 * Exchanges coins for the commodity; the callback (may be null) hears the result once.
	 * 
	 * @param type
	 *            TokenCoinManager.TYPE_INTEGRAL or TYPE_BONUS: which coins pay
	 */
	public void exchange(Context context, int type, CommodityInfo info, PurchaseCallback callback) {
		purchasing = true;
		currentCommodity = info;
		exchangeType = type;
		exchangeCallback = callback;
		com.evrotia.commerce.tokencoin.integralwall.main.IntegralWallManager.getInstance().exchange(
				context, type, info, new ExchangeResult(info, callback));
	}

	/**
	 * Ends the running exchange, then passes its result on.
	 */
	private class ExchangeResult implements PurchaseCallback {

		final CommodityInfo info;
		final PurchaseCallback callback;

		ExchangeResult(CommodityInfo info, PurchaseCallback callback) {
			this.info = info;
			this.callback = callback;
		}

		@Override
		public void onPurchaseSuccess(CommodityInfo commodity) {
			purchasing = false;
			if (currentCommodity == info) {
				currentCommodity = null;
				exchangeCallback = null;
			}
			if (callback != null) {
				callback.onPurchaseSuccess(commodity);
			}
		}

		@Override
		public void onPurchaseFailure(CommodityInfo commodity, int reason) {
			purchasing = false;
			if (callback != null) {
				callback.onPurchaseFailure(commodity, reason);
			}
		}
	}

	/**
	 * An advertised app was opened in time: its coins are claimed with an open order, and the
	 * order's answer updates the account's coins.
	 */
	@Override
	public void onActivated(String pkgName, Object data) {
		AppAdStateInfo state = (AppAdStateInfo) data;
		AppAdDataBean adInfo = state.adInfo;
		if (adInfo == null) {
			adInfo = adManager.findBeanByPackage(pkgName, adManager.adInfoList);
		}
		if (adInfo == null) {
			LogUtils.d(AppAdsDataManager.TAG, "IntegralWallManager::onActivated-->no ad for " + pkgName);
			return;
		}
		String name = state.appName != null ? state.appName : pkgName;
		orderSubmitter.submit(Order.createOpenOrder(context, adInfo.getCoin(), name),
				new AbsOrderSubmitCallback() {
					@Override
					protected void onSuccess(Order order, int errorCode) {
						LogUtils.d(AppAdsDataManager.TAG, "IntegralWallManager::onActivated-->paid " + order.getCoins());
					}

					@Override
					protected void onFail(Order order, int errorCode) {
						LogUtils.d(AppAdsDataManager.TAG, "IntegralWallManager::onActivated-->failed " + errorCode);
					}
				});
	}

	@Override
	public void onNotActivated(String pkgName, Object data) {
		LogUtils.d(AppAdsDataManager.TAG, "IntegralWallManager::onNotActivated-->" + pkgName);
	}
}
