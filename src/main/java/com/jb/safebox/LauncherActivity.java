package com.jb.safebox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.subscription.BillingHelper;
import com.android.vending.billing.subscription.SubscriptionChecker;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountStore;
import com.jb.safebox.account.login.LoginLayer;
import com.jb.safebox.alarm.AlarmScheduler;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.SlideBarView;
import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.main.imagemanager.db.ImageDataManager;
import com.jb.safebox.main.imagemanager.view.FolderPickLayer;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.main.password.view.URLAccountListView;
import com.jb.safebox.service.VIPNotiService;
import com.jb.safebox.settings.AutoLockScheduler;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.BlackMaskLayer;
import com.jb.safebox.util.view.ToolBarMenuLayer;
import com.jb.safebox.vip.VipBuyingTipsDialog;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.db.DataProducer;
import com.jb.utils.db.DataObserver;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ProtectLayer;
import com.jb.utils.view.ViewLayerManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen of the app; it hosts the layers, receives database callbacks and handles
 * lock and purchase events.
 */
public class LauncherActivity extends LauncherBaseActivity implements DataObserver, Layer.LayerFactory {

	/**
	 * True only while the trial VIP screen is up; that screen sets and clears it.
	 */
	public static boolean trialExpired = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFinishAfterPin(false);
		setFinishAll(false);

		// Registered here and unregistered in onDestroy, so event handlers only run while this
		// activity is alive.
		EventBus.getDefault().register(this);

		// AppDataManager is initialised before any layer is created, so layers that read its
		// stores find them ready. The application normally did it already, and only the first
		// init counts.
		AppDataManager.getInstance().init(getApplicationContext(), LauncherActivity.this);

		setContentView(R.layout.launcher);

		// The layer container has to exist, so init comes after setContentView; this activity
		// is the factory for every layer id.
		ViewLayerManager.getInstance().init((ViewGroup) this.findViewById(R.id.temp_layer), LauncherActivity.this);
		ViewLayerManager.getInstance().showLayer(R.id.layer_workspace);

		StartupTask.start();

		BillingHelper.getInstance(this);

		// The VIP reminder (VIPNotiService) a day after the main screen was last opened; the
		// service itself keeps to three.
		final Context app = getApplicationContext();
		AlarmScheduler.getInstance(app).schedule("vip_notification", 24L * 3600 * 1000, new Runnable() {
			@Override
			public void run() {
				app.startService(new Intent(app, VIPNotiService.class));
			}
		});
		onOpened(getIntent());
		PermissionHelper.requestPermissions(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * One instance per task, so a screen that opens this one again hands its intent here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		onOpened(intent);
	}

	/**
	 * Acts on what the screen that opened this one asks: the drawer after the welcome, the VIP
	 * guide after an unlock (not to a VIP, to whom it offers nothing), the buying tips after a pick
	 * over the image limit. Events are posted behind the layers' attaching, which registers them.
	 */
	private void onOpened(Intent intent) {
		View layers = findViewById(R.id.temp_layer);
		if (intent.getBooleanExtra("bundle_show_nav", false)) {
			layers.post(new TrueEventPoster(this));
		}
		if (intent.getBooleanExtra("bundle_show_vip_guide", false) && !VipManager.getInstance(this).isVip()) {
			ViewLayerManager.getInstance().showLayer(R.id.layer_vip_guide);
		}
		if (intent.getBooleanExtra("bundle_show_image_encrypt", false)) {
			layers.post(new OneEventPoster(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The discount offer after a limit was reached (at most twice).
		VipManager.getInstance(this).tryShowDiscountDialog(this);

		// Runs on every resume, not only on the first creation.
		SubscriptionChecker.getInstance(this).checkSubscription();

		// An address given to the add screen's browser button opens in the browser layer.
		UrlAccount pending = UrlAccountHelper.takePendingAccount();
		if (pending != null) {
			UrlAccountHelper.showAccountWebView(pending);
		}
	}

	/**
	 * Builds a layer for the given id; unknown ids return null. Inflated layouts are cast, so
	 * their root view must be a Layer.
	 */
	@Override
	public Layer createLayer(final int layerId) {
		Layer layer = null;
		switch (layerId) {
			case R.id.layer_tool_menu: {
				layer = new ToolBarMenuLayer(getApplicationContext());
				break;
			}
			case R.id.layer_black_mask: {
				layer = new BlackMaskLayer(getApplicationContext());
				break;
			}
			case R.id.layer_workspace: {
				layer = (Layer) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.workspace_layer, null);
				break;
			}
			case R.id.layer_login: {
				layer = new LoginLayer(LauncherActivity.this, "2");
				break;
			}
			case R.id.layer_account_center: {
				layer = (Layer) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.account_center_layer, null);
				break;
			}
			case R.id.layer_folder_pick: {
				layer = new FolderPickLayer(LauncherActivity.this);
				break;
			}
			case R.id.layer_folder_info: {
				layer = (Layer) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.layer_image_manager_folder_info, null);
				break;
			}
			case R.id.layer_folder_rename: {
				layer = (Layer) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.folder_rename_layer, null);
				break;
			}
			case R.id.layer_url_account_info: {
				layer = (Layer) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.url_account_info_layer, null);
				break;
			}
			case R.id.layer_url_account_webview: {
				layer = (Layer) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.url_account_layer, null);
				break;
			}
			case R.id.layer_url_match: {
				layer = (Layer) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.url_match_layer, null);
				break;
			}
			case R.id.layer_url_account_auto_fill: {
				layer = (Layer) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.url_account_auto_fill_layer, null);
				break;
			}
			case R.id.layer_url_account_teaching: {
				layer = (Layer) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.url_account_teaching_layer, null);
				break;
			}
			case R.id.layer_vip_guide: {
				layer = (Layer) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.vip_guide_layer, null);
				break;
			}
			case R.id.layer_get_vip_free: {
				layer = (Layer) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.get_pro_free_layer, null);
				break;
			}
			// This case has no break and falls into default, which only breaks, so the
			// ProtectLayer is still returned.
			case R.id.layer_protect: {
				layer = new ProtectLayer(LauncherActivity.this);
			}
			default: {
				break;
			}
		}
		return layer;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	/**
	 * Forwards a database callback by comparing identity with each AppDataManager store; a store
	 * matching none of them is ignored.
	 */
	@Override
	public void onDataEvent(DataProducer manager, int opId, Object... params) {
		if (manager == AppDataManager.getInstance().getAccountManager()) {
			AccountManager2.onAccountEvent((AccountStore) manager, opId, params);
		} else if (manager == AppDataManager.getInstance().getImageFolderManager()) {
			ImageTaskQueue.onFolderStoreEvent((ImageDataManager) manager, opId, params);
		} else if (manager == AppDataManager.getInstance().getPasswordManager()) {
			URLAccountListView.onDataChanged(manager, opId, params);
		}
	}

	/**
	 * Called once all stores have loaded, on the loading thread.
	 */
	@Override
	public void onDataLoaded() {
		StatisticsManager.getInstance().uploadIfDue();
	}

	/**
	 * An open layer consumes Back first. Otherwise the task is sent to the background rather
	 * than finishing the activity.
	 */
	@Override
	public void onBackPressed() {
		if (ViewLayerManager.getInstance().dispatchKey(KeyEvent.KEYCODE_BACK)) {
			return;
		}

		moveTaskToBack(true);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Only a Menu key-up that a layer consumes stops here; every other key goes to the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && ViewLayerManager.getInstance().dispatchKey(KeyEvent.KEYCODE_MENU)) {
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for request code 10001 go on to BillingHelper; the others stop after the
		// superclass call.
		if (requestCode == 10001) {
			BillingHelper.getInstance(this).handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A lock marks the auto-lock as active before finishing, so the PIN screen shows on the next
	 * resume.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventLock(final EventMessages.ShutdownEvent event) {
		AutoLockScheduler.setActive(true);
		this.finish();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventPurchaseFinish(final PurchaseFinishEvent event) {
		SubscriptionChecker.getInstance(this).onPurchaseFinished(event.purchase);
	}

	/**
	 * A user who is not logged in gets the login dialog in place of the purchase tips. The limit
	 * screens post the event with the tips' type (0: a free limit reached).
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventStartPurchase(EventMessages.IndexEvent event) {
		if (AppDataManager.getInstance().getAccountManager().getAccount() == null) {
			SlideBarView.showLoginTipsDialog(-1);
		} else {
			new VipBuyingTipsDialog(event.index).show(LauncherActivity.this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventShowDialog(EventMessages.ViewEvent event) {
		// A null dialog in the event is ignored.
		if (event.dialog != null) {
			event.dialog.show(LauncherActivity.this);
		}
	}
}
