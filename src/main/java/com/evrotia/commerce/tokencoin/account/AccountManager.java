/*
 * Keeps the single in-memory AccountInfo in step with preferences and the server, and broadcasts
 * changes to registered AccountListeners. Login resolves a gmail, either the stored one, the only
 * device account, the first one when silent, or a LoginDialog choice. It then asks
 * AccountHttpHandler for an account id and optionally syncs coins by submitting a default Order.
 * The coin values themselves arrive later through updateIntegral and updateBonus. Preference
 * changes come back through AccountPreferenceListener, which applies them to the same info.
 */
package com.evrotia.commerce.tokencoin.account;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.utils.PreferenceHelper;
import com.evrotia.commerce.tokencoin.LoadCallback;
import com.evrotia.commerce.tokencoin.integralwall.view.LoginDialog;
import com.evrotia.commerce.tokencoin.manager.HttpClientFactory;
import com.evrotia.commerce.tokencoin.manager.IntegralWallSettings;
import com.evrotia.commerce.tokencoin.order.AbsOrderSubmitCallback;
import com.evrotia.commerce.tokencoin.order.Order;
import com.evrotia.commerce.tokencoin.order.OrderSubmitter;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理GO用户账号：
 * <br>&nbsp;&nbsp;A.获取GO账号所关联的gmail(从系统账号中获取)；
 * <br>&nbsp;&nbsp;B.通过GO账号系统获取GO账号；
 * <br>&nbsp;&nbsp;C.加载账号的TokenCoin信息；
 */
public class AccountManager {

	/**
	 * 描述module内部(TokenCoinMgr)的tokencoin信息发生变化。
	 * <br>特别注意!!
	 * <br>通过该listener获得的AccountInfo信息可能有延时性！内部是通过SharedPreferences来中转处理的
	 */
	public interface AccountListener {

		/**
		 * @param newInfo
		 *            新的AccountInfo数据。
		 * @param isLoggedIn
		 *            当前账号是否可用(是否有登录)。
		 */
		void onAccountChanged(AccountInfo newInfo, boolean isLoggedIn);

		void onIntegralChanged(int newIntegral);

		void onBonusChanged(int newBonus);
	}

	/**
	 * Logs each login outcome before forwarding it; with a null inner listener it still logs.
	 */
	private static class LogLoginListener implements LoginListener {

		private LoginListener listener;

		public LogLoginListener(LoginListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLoginSuccess(AccountInfo info) {
			LogUtils.d("tokencoin", "LogLoginListener::onLoginSuccess===");
			if (listener != null) {
				listener.onLoginSuccess(info);
			}
		}

		@Override
		public void onLoginFail() {
			LogUtils.d("tokencoin", "LogLoginListener::onLoginFail===");
			if (listener != null) {
				listener.onLoginFail();
			}
		}

	}

	public interface LoginListener {

		public void onLoginSuccess(AccountInfo info);

		public void onLoginFail();
	}

	Context appContext;

	private static AccountManager instance;

	/**
	 * Raw list of AccountListener; additions, removals and notification loops all hold lock, and
	 * listeners are called while it is held.
	 */
	private List listeners = new ArrayList();

	private byte[] lock = new byte[0];

	private AccountHttpHandler httpHandler;

	private OrderSubmitter orderSubmitter;

	/**
	 * Shared account state; AccountPreferenceListener reads prefs and updates info directly, which
	 * is why both are package-private.
	 */
	AccountInfo info;

	PreferenceHelper prefs;

	/**
	 * Set once updateIntegral sees a result for the current account id, and cleared by
	 * switchGmail. It decides the IfLoaded and IfNotLoaded branches of loadCoinInfo.
	 */
	private boolean loaded;

	/**
	 * 描述tokencoin信息同步方式：
	 * <br>IfLoaded：如果已登录且已经同步过则重新请求，否则不发起请求；
	 * <br>IfNotLoaded：如果已经同步过则不再发起请求，否则发起请求同步；
	 * <br>Always：无论是否同步过都强行发起请求同步；
	 */
	public static enum TokenCoinLoadControl {
		IfLoaded,
		IfNotLoaded,
		Always
	}

	private AccountManager(Context context) {
		appContext = context.getApplicationContext();
		prefs = IntegralWallSettings.getInstance(appContext).getPreferences();
		// info is restored from preferences before the preference listener is registered, because
		// that listener updates this same object.
		info = loadAccountInfo();

		httpHandler = new AccountHttpHandler(appContext, HttpClientFactory.getHttpClient(appContext));
		orderSubmitter = new OrderSubmitter(appContext, HttpClientFactory.getHttpClient(appContext));

		IntegralWallSettings.getInstance(appContext).registerListener(
				new AccountPreferenceListener(this));
	}

	/**
	 * Only the first call's context is used; contexts passed later are ignored.
	 */
	public static AccountManager getInstance(Context context) {
		if (instance == null) {
			instance = new AccountManager(context);
		}
		return instance;
	}

	public void refresh(String gmail) {
		if (!TextUtils.isEmpty(gmail)) {
		}
		initGmail();//内部已经判断了如果gmail已经设定值则不再处理
		fetchAccountId(false, null);//内部已经判断了如果id不为空则不再网络查询请求
	}

	/**
	 * 获取账号信息。
	 */
	public AccountInfo getInfo() {
		return info;
	}

	/**
	 * 检测用户是否有可用的账号(gmail)。
	 * 
	 * @return <br>true:表示用户有可用的账号(gmail)；
	 *         <br>false:表示用户无可用的账号(gmail)；
	 */
	public boolean hasAccount() {
		// True when a gmail is stored or the device has at least one Google account name
		// containing @, even if no account id exists yet.
		return info.getGmail() != null || listGmailAccounts(appContext).size() > 0;
	}

	public void addListener(AccountListener listener) {
		if (listener != null) {
			synchronized (lock) {
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
			}
			if (LogUtils.sIsLog) {
				LogUtils.d("tokencoin", "AccountManager::addListener-->mListeners.size:" + listeners.size());
			}
		}
	}

	public void removeListener(AccountListener listener) {
		synchronized (lock) {
			listeners.remove(listener);
		}
		if (LogUtils.sIsLog) {
			LogUtils.d("tokencoin",
					"AccountManager::removeListener-->mListeners.size:" + listeners.size());
		}
	}

	/**
	 * 通知tokencoin业务的AccountInfo的数据可用情况
	 */
	private void notifyAccountChanged() {
		// isLoggedIn is read once before taking the lock, so every listener in the loop gets the
		// same flag.
		boolean isLoggedIn = isLoggedIn();
		synchronized (lock) {
			for (Object listener : listeners) {
				((AccountListener) listener).onAccountChanged(info, isLoggedIn);
			}
		}
	}

	private void notifyIntegralChanged() {
		int newIntegral = info.getIntegral();
		synchronized (lock) {
			for (Object listener : listeners) {
				((AccountListener) listener).onIntegralChanged(newIntegral);
			}
		}
	}

	private void notifyBonusChanged() {
		int newBonus = info.getBonus();
		synchronized (lock) {
			for (Object listener : listeners) {
				((AccountListener) listener).onBonusChanged(newBonus);
			}
		}
	}

	/**
	 * 初始化gmail。
	 * <br>
	 * <br>如果gmail数据为空且手机只有1个gmail，则默认使用该gmail。
	 */
	private void initGmail() {
		// An unset gmail is filled in only when the device has exactly one candidate; zero or
		// several leave it null for login to resolve.
		if (info.getGmail() == null) {
			List gmails = listGmailAccounts(appContext);
			if (gmails.size() == 1) {
				saveGmail((String) gmails.get(0));
			}
			LogUtils.d("tokencoin", "AccountManager::initGmailIfNeed-->gmails.size=" + gmails.size());
		}
	}

	/**
	 * No gmail fails. A missing id starts the network request and, on success, stores the id and
	 * then syncs coins or reports success. An existing id only syncs coins when asked; with an id
	 * present and loadTokenCoin false, the listener is never called.
	 */
	private void fetchAccountId(final boolean loadTokenCoin, final LoginListener listener) {
		final String gmail = info.getGmail();
		if (gmail == null) {
			if (listener != null) {
				listener.onLoginFail();
			}
		} else if (info.getAccountId() == null) {
			httpHandler.requestAccountId(gmail, new AccountHttpHandler.RequestCallback() {
				@Override
				public void onSuccess(String gmail, String accountId) {
					// The id is stored first so that the sync Order built by createDefault carries
					// the new id.
					setAccountId(accountId);
					if (loadTokenCoin) {
						fetchCoinInfo(listener);
					} else if (listener != null) {
						listener.onLoginSuccess(info);
					}
				}

				@Override
				public void onFail() {
					if (listener != null) {
						listener.onLoginFail();
					}
				}
			});
		} else if (loadTokenCoin) {
			fetchCoinInfo(listener);
		}
	}

	private void fetchCoinInfo(final LoginListener listener) {
		loadCoinInfo(TokenCoinLoadControl.IfNotLoaded, new LoadCallback() {
			@Override
			public void onLoadSuccess() {
				if (listener != null) {
					listener.onLoginSuccess(info);
				}
			}

			@Override
			public void onLoadFail(int errorCode) {
				if (listener != null) {
					listener.onLoginFail();
				}
			}
		});
	}

	/**
	 * 发起Http请求：从服务器加载用户的积分、海币信息
	 * 
	 * @param controller
	 *            积分、海币的同步方式
	 * @param callback
	 *            加载积分、海币结果：加载成功将回调onLoadSuccess()；
	 *            如果同步方式无效将回调onLoadFail(int)，其值为-999999。
	 */
	public void loadCoinInfo(TokenCoinLoadControl controller, final LoadCallback callback) {

		// Example: IfLoaded with loaded false, or while logged out, returns success without a
		// request. IfNotLoaded with loaded true does the same. Always submits every time. A null
		// controller matches none of the three and fails with -999999.
		if (controller == TokenCoinLoadControl.IfLoaded) {
			if (!isLoggedIn() || !loaded) {
				if (callback != null) {
					callback.onLoadSuccess();
				}
				return;
			}
		} else if (controller == TokenCoinLoadControl.IfNotLoaded) {
			if (loaded) {
				if (callback != null) {
					callback.onLoadSuccess();
				}
				return;
			}
		} else if (controller != TokenCoinLoadControl.Always) {
			if (callback != null) {
				callback
						.onLoadFail(-999999);
			}
			return;
		}

		Order syncOrder = Order.createDefault(appContext);
		// A failed submit reaches onLoadFail with the submitter's error code. The loaded flag is
		// set later by updateIntegral, not here.
		orderSubmitter.submit(syncOrder, new AbsOrderSubmitCallback() {
			@Override
			protected void onSuccess(Order order, int errorCode) {
				if (LogUtils.sIsLog) {
					LogUtils.d("tokencoin", "orderSubmitter::onSuccess===");
				}

				if (callback != null) {
					callback.onLoadSuccess();
				}
			}

			@Override
			protected void onFail(Order order, int errorCode) {
				if (callback != null) {
					callback.onLoadFail(errorCode);
				}
			}
		});
	}

	/**
	 * Account id and integral are restored only when a gmail is stored. Bonus is not kept in
	 * preferences, so it is back at -1 after a restart.
	 */
	private AccountInfo loadAccountInfo() {
		AccountInfo info = new AccountInfo();
		info.setGmail(prefs.getString("INTEGRALWALL_USER_GMAIL"));
		if (info.getGmail() != null) {
			info.setAccountId(prefs.getString("INTEGRALWALL_USER_ACCOUNT"));
			info.setIntegral(prefs.getInt("user_integral", 0));
		}
		return info;
	}

	/**
	 * A null info removes only the gmail key; otherwise gmail, account id and integral are all
	 * rewritten.
	 */
	private void saveAccountInfo(AccountInfo info) {
		if (info == null) {
			prefs.remove("INTEGRALWALL_USER_GMAIL");
		} else {
			prefs.putString("INTEGRALWALL_USER_GMAIL", info.getGmail());
			prefs.putString("INTEGRALWALL_USER_ACCOUNT", info.getAccountId());
			prefs.putInt("user_integral", info.getIntegral());
		}
	}

	private void saveGmail(String gmail) {
		if (!isSameId(gmail, info.getGmail())) {
			info.setGmail(gmail);
			prefs.putString("INTEGRALWALL_USER_GMAIL", gmail);
		}
	}

	/**
	 * Persists the id and notifies listeners when it differs. applyAccountId below does the same
	 * without the write, because it is fed from a preference change that already holds the value.
	 */
	public void setAccountId(String accountId) {
		LogUtils.d("tokencoin", "id:" + accountId);
		if (!isSameId(accountId, info.getAccountId())) {
			info.setAccountId(accountId);
			prefs.putString("INTEGRALWALL_USER_ACCOUNT", accountId);
			notifyAccountChanged();
		}
	}

	final void applyAccountId(String accountId) {
		if (!isSameId(accountId, info.getAccountId())) {
			info.setAccountId(accountId);
			notifyAccountChanged();
		}
	}

	/**
	 * 更新账号对应的积分。
	 * 
	 * @param accountId
	 * @param integral
	 */
	public void updateIntegral(String accountId, int integral) {
		// Only a response for the current account marks the coins as loaded.
		if (isSameId(accountId, info.getAccountId())) {
			loaded = true;
		}

		// Example: with current id "A" and integral 5, updateIntegral("A", 5) only sets loaded;
		// ("A", 8) also saves 8 and notifies; ("B", 8) changes nothing.
		if (isSameId(accountId, info.getAccountId()) && integral != info.getIntegral()) {
			info.setIntegral(integral);
			prefs.putInt("user_integral", integral);
			notifyIntegralChanged();
		}
	}

	/**
	 * Applies an integral that came from preferences, with no account check and no write-back.
	 */
	final void applyIntegral(int integral) {
		if (integral != info.getIntegral()) {
			info.setIntegral(integral);
			notifyIntegralChanged();
		}
	}

	/**
	 * 更新账号对应的（付费）海币。
	 * 
	 * @param accountId
	 * @param bonus
	 */
	public void updateBonus(String accountId, int bonus) {
		// Bonus is kept only in memory; nothing is written to preferences.
		if (isSameId(accountId, info.getAccountId()) && bonus != info.getBonus()) {
			info.setBonus(bonus);
			notifyBonusChanged();
		}
	}

	/**
	 * A gmail equal to the current one does nothing, and its listener is never called. Otherwise
	 * id, integral and loaded are reset and saved before a new id is requested.
	 * notifyAccountChanged runs after fetchAccountId returns.
	 */
	public void switchGmail(String gmail, final boolean loadTokenCoin, final LoginListener listener) {
		if (!isSameId(gmail, info.getGmail())) {
			LogUtils.d("tokencoin", "AccountManager::switchGmail-->gmail:" + gmail);

			info.setGmail(gmail);
			info.setAccountId(null);
			loaded = false;
			info.setIntegral(0);
			saveAccountInfo(info);

			fetchAccountId(loadTokenCoin, new LoginListener() {
				@Override
				public void onLoginSuccess(AccountInfo info) {
					if (listener != null) {
						listener.onLoginSuccess(info);
					}
				}

				@Override
				public void onLoginFail() {
					if (listener != null) {
						listener.onLoginFail();
					}
				}
			});

			notifyAccountChanged();
		}
	}

	/**
	 * 检测用户账号是否可用。
	 * 
	 * @return <br>
	 *         true, 表示账号可用；
	 *         <br>
	 *         false,表示账号不可用；
	 */
	public boolean isLoggedIn() {
		// Logged in means an account id is known; a gmail alone is not enough.
		return info.getAccountId() != null;
	}

	/**
	 * gmail -> id
	 * 
	 * @param isSilent
	 *            有多个gmail时：true则默认选择第一个，false则弹框让用户选择。
	 * @param loadTokenCoin
	 *            重新从服务器加载账号TokenCoin信息。
	 * @param listener
	 */
	public void login(boolean isSilent, Activity activity, boolean loadTokenCoin,
			LoginListener listener) {
		if (LogUtils.sIsLog) {
			LogUtils.d("tokencoin", "AccountManager::login-->isSilent:" + isSilent
					+ ", isLoadTokenCoinInfo:" + loadTokenCoin);
			// Wrapped only when LogUtils.sIsLog is set, so the wrapping happens only then.
			listener = new LogLoginListener(listener);
		}

		// Cases in order: an id is known, so report success or sync coins; no gmail anywhere, so
		// fail; a stored gmail without an id, so fetch the id; one device gmail, so switch to it;
		// several with isSilent, so take the first; several otherwise, so show LoginDialog on the
		// activity.
		if (isLoggedIn()) {
			if (!loadTokenCoin) {
				LogUtils.i("tokencoin", "AccountManager::login-->0.帐号id有效，不需要请求代币信息！");
				if (listener != null) {
					listener.onLoginSuccess(info);
				}
			} else {
				LogUtils.i("tokencoin", "AccountManager::login-->1.帐号id有效，需要请求代币信息！");
				fetchCoinInfo(listener);
			}

		} else if (!hasAccount()) {
			LogUtils.i("tokencoin", "AccountManager::login-->2.未登陆，且帐号不可用(用户无gmail), 直接通知登录失败！");
			if (listener != null) {
				listener.onLoginFail();
			}

		} else if (info.getGmail() != null) {
			LogUtils.i("tokencoin", "AccountManager::login-->3.gmail有效，无帐号id，需要请求帐号id和代币信息！");
			fetchAccountId(loadTokenCoin, listener);

		} else {
			final List gmails = listGmailAccounts(appContext);
			if (gmails.size() == 1) {
				LogUtils.i("tokencoin",
						"AccountManager::login-->4.手机只有1个gmail，默认选择，并需要请求帐号id和代币信息！");

				switchGmail((String) gmails.get(0), loadTokenCoin, listener);
			} else {
				if (isSilent) {
					LogUtils.i("tokencoin",
							"AccountManager::login-->5.手机只有多个gmail，silent为true默认选择，并需要请求帐号id和代币信息！");

					switchGmail((String) gmails.get(0), loadTokenCoin, listener);
				} else {
					LogUtils.i("tokencoin", "AccountManager::login-->6.手机只有多个gmail，silent为false，弹框让用户选择！");

					LoginDialog dialog = new LoginDialog(activity);
					dialog.setAccounts(gmails, loadTokenCoin, listener);
					dialog.show();
				}
			}
		}
	}

	/**
	 * Keeps only com.google account names that contain @, and returns an empty list when there are
	 * none.
	 */
	public static List listGmailAccounts(Context context) {
		Account[] accounts = android.accounts.AccountManager.get(context).getAccountsByType(
				"com.google");

		List gmails = new ArrayList();
		for (Account account : accounts) {
			if (account.name != null && account.name.contains("@")) {
				gmails.add(account.name);
			}
		}
		return gmails;
	}

	private boolean isSameId(String src, String des) {
		// Null-aware equality: two nulls match, while null and a value do not.
		return src == null ? des == null : src.equals(des);
	}
}
