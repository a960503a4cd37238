/*
 * Hosts the integral wall screen: a banner header with the user's coins above a list of ad rows,
 * plus loading, error and network-error views. onCreate builds the views, registers for app,
 * network and account changes, and asks the manager to refresh ads. Load and balance callbacks
 * post small runnables to mainHandler, which then update the state and views. The state set by
 * setState decides whether a regained connection triggers a reload, reportedIds keeps exposure
 * reports to one per ad id, and onDestroy removes the registrations.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.image.ImageLoader;
import com.jb.ga0.commerce.util.observer.AppChangeObserver;
import com.jb.ga0.commerce.util.observer.NetStateObserver;
import com.evrotia.commerce.tokencoin.R;
import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.account.AccountInfo;
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.database.AppAdStateInfo;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;
import com.evrotia.commerce.tokencoin.integralwall.AppAdsListener;
import com.evrotia.commerce.tokencoin.integralwall.view.AdBannerView;
import com.evrotia.commerce.tokencoin.manager.IntegralWallSettings;
import com.evrotia.commerce.tokencoin.manager.ProductInfo;
import com.evrotia.commerce.tokencoin.manager.ProductInfoManager;
import com.evrotia.commerce.tokencoin.util.StatisticsUtils;
import com.jb.utils.AppUtils;
import com.jb.utils.NetworkUtils;
import com.jb.utils.PreferenceHelper;

import java.util.Iterator;
import java.util.List;

/**
 * 积分墙广告列表页面
 */
public class IntegralwallActivity extends Activity implements AppChangeObserver.AppChangeListener,
		NetStateObserver.NetStateListener, AccountManager.AccountListener, AppAdsListener {

	/**
	 * Static handler on the main looper; the callbacks and runnables in this package post their
	 * view work through it.
	 */
	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * The activity itself, assigned early in onCreate; the runnables and the toast use it as a
	 * Context.
	 */
	Context activity;
	/**
	 * Application context used to reach the singletons and to make the observer registrations that
	 * onDestroy removes.
	 */
	private Context appContext;

	ListView listView;
	AdListAdapter adapter;
	/**
	 * Latest list from the ad loader, possibly null or empty; onAppInstalled and onAppUninstalled
	 * search it by package name.
	 */
	List adList;
	IntegralWallManager integralWallManager;
	/**
	 * Read by onNetStateChanged: only STATE_ERROR lets a regained connection reload.
	 */
	private int state = STATE_LOADING;

	static final int STATE_LOADING = 0; // 正在加载Ad
	static final int STATE_LOADED = 1; // 加载完Ad，拿到Ad个数大于0
	static final int STATE_ERROR = 2; // 加载Ad出错误

	private View loadingView; // loading窗口
	private View errorView; // 数据解析出错窗口
	private View networkErrorView; // 网络出错窗口

	/**
	 * Ad ids already sent in an exposure report, keyed by id, so each id is reported at most once
	 * while this activity lives.
	 */
	@SuppressLint("UseSparseArrays")
	private SparseArray reportedIds = new SparseArray();

	AdBannerView bannerView;

	/**
	 * Converts dp to pixels with rounding: density 2.0 and 14 dp give 28.5, truncated to 28.
	 * Without display metrics a density of 1.5 is assumed, which gives 21.
	 */
	private static int dpToPx(Context context, int dp) {
		if (context == null || context.getResources() == null
				|| context.getResources().getDisplayMetrics() == null) {
			return (int) (dp * 1.5f);
		}
		return (int) (context.getResources().getDisplayMetrics().density
				* dp + 0.5f);
	}

	/**
	 * 上报曝光广告
	 */
	public void reportShownAds(Context context) {
		// Collects the ids of visible rows not yet reported, joined by '#', so ids 5, 9 and 12
		// become "5#9#12", and sends them in one statistics event.
		if (listView != null) {
			String adIds = "";
			AppAdDataBean data = null;
			int count = listView.getChildCount();
			for (int i = 0; i <= count; i++) {
				View view = listView.getChildAt(i);
				if (view instanceof AdListItemView) {
					data = ((AdListItemView) view).getData();
					// Marked before sending, so a row that stays visible across later scrolls is
					// not counted again.
					if (data != null && !isReported(data.getAdId())) {
						markReported(data.getAdId());
						if (adIds.equals("")) {
							adIds = adIds + data.getAdId();
						} else {
							adIds = adIds + "#" + data.getAdId();
						}
					}
				}
			}
			if (!TextUtils.isEmpty(adIds)) {
				// The position id comes from the last item row visited, falling back to the
				// product's advPosId when that row had no bean; nothing is sent when no new id was
				// found.
				StatisticsUtils.statAdsShown(
						context,
						adIds,
						data == null ? "" + ProductInfoManager.getInstance()
								.getProductInfo().advPosId : "" + data.getAdPosId());
			}
		}
	}

	private boolean isReported(int adId) {
		Object object = reportedIds.get(adId);
		return object != null;
	}

	private void markReported(int adId) {
		reportedIds.put(adId, adId);
	}

	/**
	 * 检查已有的广告记录，以便找到尚未count激活页面的广告
	 * 
	 * @param list
	 */
	void checkActivate(final List list) {
		// Stops at the first ad whose stored record has status 1 and whose package is now
		// installed, so at most one hint is posted per call; ads without a record are skipped.
		if (list != null && list.size() > 0) {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				AppAdDataBean data = (AppAdDataBean) iterator.next();
				AppAdStateInfo adRecord = IntegralWallManager
						.getInstance(activity).findAdRecord(data.getPackageName());
				if (adRecord != null && adRecord.status == 1) {
					boolean isInstalled = AppUtils.isPackageInstalled(activity,
							data.getPackageName());
					if (isInstalled) {
						mainHandler.post(new ActivateHintRunnable(this));
						return;
					}
				}
			}

		}
	}

	/**
	 * 改变state状态
	 */
	public void setState(int state) {
		// Stores the state for onNetStateChanged, then shows the view for that state and hides the
		// others; STATE_LOADED also shows the list, and an unknown value changes only the field.
		this.state = state;
		if (state == STATE_LOADING) {
			if (loadingView != null) {
				loadingView.setVisibility(View.VISIBLE);
			}
			if (networkErrorView != null) {
				networkErrorView.setVisibility(View.GONE);
			}
			if (errorView != null) {
				errorView.setVisibility(View.GONE);
			}
		} else if (state == STATE_LOADED) {
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			if (networkErrorView != null) {
				networkErrorView.setVisibility(View.GONE);
			}
			if (errorView != null) {
				errorView.setVisibility(View.GONE);
			}
			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
			}
		} else if (state == STATE_ERROR) {
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			if (networkErrorView != null) {
				networkErrorView.setVisibility(View.GONE);
			}
			if (errorView != null) {
				errorView.setVisibility(View.VISIBLE);
				View retry = errorView
						.findViewById(R.id.request_fail_refresh);
				if (retry != null) {
					// A new retry listener replaces the previous one each time the error state is
					// entered.
					retry.setOnClickListener(new RetryClickListener(this));
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.tokencoin_main_activity);
		// Set before any of the calls below that pass activity as a Context.
		activity = this;
		appContext = getApplicationContext();
		integralWallManager = IntegralWallManager.getInstance(appContext);
		// These registrations use the application context and are removed in onDestroy.
		AppChangeObserver.getInstance(appContext).register(this);
		NetStateObserver.getInstance(appContext).register(this);
		AccountManager.getInstance(appContext).addListener(this);

		// 检查init是否成功
		if (!TokenCoinApi.getInstance(activity).isInitialized()) {
			// When the API is not initialized, it is initialized again from the product type and
			// ad id saved in settings, with the product type defaulting to 0.
			PreferenceHelper preferences = IntegralWallSettings
					.getInstance(activity).getPreferences();
			int productType = preferences.getInt("product_type", 0);
			String googleAdId = preferences
					.getString("google_ad_id");
			preferences.getString("INTEGRALWALL_USER_ACCOUNT");
			TokenCoinApi.getInstance(this).init(
					ProductInfo.ProductType.fromValue(productType), googleAdId, null);
		}
		integralWallManager.resetPurchasing();
		CommodityInfo commodity = IntegralWallManager.getInstance(appContext).getCurrentCommodity();

		listView = (ListView) findViewById(R.id.integralwall_ad_list);
		bannerView = (AdBannerView) LayoutInflater.from(activity).inflate(
				R.layout.tokencoin_banner_view, null);
		TextView operTip = (TextView) bannerView.findViewById(R.id.oper_tip);
		TextView coinTip = (TextView) bannerView.findViewById(R.id.commodity_coin_tip);
		// For the GoKeyboard product both banner tips get the keyboard text; the commodity branch
		// below may still replace coinTip's text.
		if (ProductInfoManager.getInstance().getProductInfo() instanceof ProductInfo.GoKeyboardProductInfo) {
		    operTip.setText(R.string.tokencoin_banner_gokeyboard_txt);
		    coinTip.setText(R.string.tokencoin_banner_gokeyboard_txt);
		}

		if (commodity != null) {
			// The commodity's coin count is wrapped in a colored font tag and rendered through
			// Html.fromHtml inside the commodity string.
			String coinStr = String.format("<font color=\"#FFF000\">%s</font>", commodity != null ? commodity.coins : 0);
			coinTip.setText(Html.fromHtml(getResources().getString(R.string.tokencoin_commodity_coins, coinStr)));
		} else {
			// Without a commodity, the operation tip and coin image are hidden and coinTip is
			// moved to a fixed offset of 14 by 113 dp.
			ImageView coinImage = (ImageView) bannerView.findViewById(R.id.coin_image);
			operTip.setVisibility(View.GONE);
			coinImage.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coinTip.getLayoutParams();
			layoutParams.leftMargin = dpToPx(activity, 14);
			layoutParams.topMargin = dpToPx(activity, 113);
			coinTip.setLayoutParams(layoutParams);
			// When the larger screen side is under 1080, the tip text drops to 14sp; a 720 by 1280
			// screen has a larger side of 1280 and keeps the default size.
			if (Math.max(NetworkUtils.getScreenWidth(), NetworkUtils.getScreenHeight()) < 1080) {
				coinTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
		}
		// The banner gets the ActivityHandler, through which it can close the screen or open the
		// help dialog.
		bannerView.setHandler(handler);
		int headHeight = getResources().getDimensionPixelSize(
				R.dimen.tokencoin_adlist_headview_height);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, headHeight);
		bannerView.setLayoutParams(params);
		// The header is added before setAdapter, an order that older Android releases require.
		listView.addHeaderView(bannerView);

		loadingView = findViewById(R.id.loading_view);
		errorView = findViewById(R.id.data_parser_error_view);
		networkErrorView = findViewById(R.id.network_error_view);

		adapter = new AdListAdapter(activity);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnScrollListener(new ScrollListener(this));
		// Starts an ad refresh, then makes sure the account is loaded, passing this activity as
		// both context and listener.
		integralWallManager.refreshAds();
		integralWallManager.ensureAccountLoaded(this, this);
		String productName = commodity != null ? commodity.name : "";
		// 用户打开进入积分墙页面
		StatisticsUtils.statEnterIntegralwall(activity, ProductInfoManager.getInstance().getProductInfo().advPosId + "", productName);
		Intent intent = getIntent();
		if (intent != null) {
			// The help dialog opens right away when the launching intent sets key_open_help_dialog
			// to true.
			boolean needShowHelpDialog = intent.getBooleanExtra("key_open_help_dialog",
					false);
			if (needShowHelpDialog) {
				showHelpDialog();
			}
		}
	}

	private AdListItemView findItemView(AppAdDataBean adData) {
		// Searches only the rows currently attached to the list, matching by bean identity, so an
		// ad whose row is off screen gives null.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View view = listView.getChildAt(i);
			if (view instanceof AdListItemView) {
				AdListItemView itemView = (AdListItemView) view;
				if (itemView != null && itemView.getData() == adData) {
					return itemView;
				}
			}
		}
		return null;

	}

	@Override
	public void onAdsLoading() {
		mainHandler.post(new ShowLoadingRunnable(this));
	}

	@Override
	public void onAdsLoaded(final List list) {
		// The exposure report runs two seconds later, so ads visible after the first load are
		// counted without waiting for a scroll to stop.
		mainHandler.post(new DataLoadedRunnable(this, list));
		mainHandler.postDelayed(new RefreshAdsRunnable(this), 2000L);
	}

	@Override
	public void onAdsLoadFailed(int code) {
		mainHandler.post(new ShowErrorRunnable(this));
	}

	@Override
	public void onAdsUpdated(final List list) {
		// Updates only the adapter; adList, the state and the activation check are left unchanged.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.setItems(list);
			}
		});
	}

	/**
	 * The field initializer runs before onCreate, so the handler already exists when the banner
	 * receives it.
	 */
	private Handler handler = new ActivityHandler(this);

	public void showHelpDialog() {

		View rootView = LayoutInflater.from(activity).inflate(
				R.layout.tokencoin_help_dialog, null);
		Button getItBtn = (Button) rootView.findViewById(R.id.get_it);
		// Outside touches do not close the dialog; its button cancels it through
		// DialogDismissListener.
		final Dialog helpDialog = new Dialog(activity, R.style.tokencoin_RoundCornerDialog);
		helpDialog.setContentView(rootView);
		helpDialog.show();
		helpDialog.setCanceledOnTouchOutside(false);

		getItBtn.setOnClickListener(new DialogDismissListener(this, helpDialog));
	}

	@Override
	public void onAppInstalled(String pkgName) {
		// Only the first ad with a matching package is updated, and only if its row is on screen.
		if (adList != null) {
			for (int i = 0; i < adList.size(); i++) {
				AppAdDataBean adData = (AppAdDataBean) adList.get(i);
				if (adData.getPackageName().equals(pkgName)) {
					AdListItemView view = findItemView(adData);
					if (view != null) {
						view.updateButtons(adData);
					}
					return;
				}
			}
		}
	}

	@Override
	public void onAppUninstalled(String pkgName) {
		// Same lookup as onAppInstalled, except that a null package is ignored.
		if (adList == null || pkgName == null) {
			return;
		}
		for (int i = 0; i < adList.size(); i++) {
			AppAdDataBean adData = (AppAdDataBean) adList.get(i);
			if (adData.getPackageName().equals(pkgName)) {
				AdListItemView view = findItemView(adData);
				if (view != null) {
					view.updateButtons(adData);
				}
				return;
			}
		}
	}
	
	@Override
	public void onAppUpdated(String pkgName) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks the manager to show the buy dialog each time the screen resumes.
		integralWallManager.showBuyDialog(activity);
		if (LogUtils.sIsLog) {
			LogUtils.d("tokencoin",
					"[IntegralwallActivity::onResume] process:" + com.jb.ga0.commerce.util.AppUtils.getCurrentProcessName(this));
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the tokencoin image group that row icons were loaded into, then removes this
		// activity from the observers, the account manager and the ad manager.
		ImageLoader.getInstance(appContext).clearGroup(
				"tokencoin");
		AppChangeObserver.getInstance(appContext).unregister(this);
		NetStateObserver.getInstance(appContext).unregister(this);
		AccountManager.getInstance(appContext).removeListener(this);
		IntegralWallManager.getInstance(appContext).getAdManager()
				.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onAccountChanged(AccountInfo account, boolean isOnline) {
		// Forwards only the account's integral, through the same path as a direct balance change.
		onIntegralChanged(account.getIntegral());
	}

	@Override
	public void onIntegralChanged(final int integral) {
		mainHandler.post(new CoinUpdateRunnable(this, integral)); // 切换到UI线程
	}

	@Override
	public void onBonusChanged(int bonus) {
	}

	@Override
	public void onNetStateChanged(boolean connect) {
		// Reloads only when a connection comes back while the error view is showing; a lost
		// connection or any other state is ignored.
		if (!connect || state != STATE_ERROR) {
			return;
		}
		runOnUiThread(new ReloadRunnable(this));

	}

	@Override
	public void onWifiStateChanged(boolean connect) {

	}
}
