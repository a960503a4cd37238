package com.jb.safebox;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.vending.billing.a.a;
import com.android.vending.billing.a.k;
import com.jb.safebox.account.SafeboxAccount;
import com.jb.safebox.account.db.AccountLoader;
import com.jb.safebox.account.view.AccountLoginLayer;
import com.jb.safebox.database.AppManager;
import com.jb.safebox.main.SlideBarView;
import com.jb.safebox.main.imagemanager.ImageTaskManager;
import com.jb.safebox.main.imagemanager.model.ImageFolderCache;
import com.jb.safebox.main.imagemanager.view.FolderPickLayer;
import com.jb.safebox.main.password.view.URLAccountListView;
import com.jb.safebox.settings.AutoLockScheduler;
import com.jb.safebox.util.view.BlackMaskLayer;
import com.jb.safebox.util.view.ToolBarMenuLayer;
import com.jb.safebox.vip.VipBuyingTipsDialog;
import com.jb.utils.db.DataProducer;
import com.jb.utils.db.DataObserver;
import com.jb.utils.view.OverlayFactory;
import com.jb.utils.view.OverlayManager;
import com.jb.utils.view.OverlayView;
import com.jb.utils.view.ProtectLayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen of the app; it hosts the overlay layers, receives database callbacks and handles
 * lock and purchase events.
 */
public class LauncherActivity extends LauncherBaseActivity implements DataObserver, OverlayFactory {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFinishAfterPin(false);
		setFinishAll(false);

		// Registered here and unregistered in onDestroy, so event handlers only run while this
		// activity is alive.
		EventBus.getDefault().a(this);

		// AppManager is initialised before any overlay is created, so layers that read its
		// managers find them ready.
		AppManager.getInstance().init(getApplicationContext(), LauncherActivity.this);

		setContentView(R.layout.launcher);

		// The overlay container has to exist, so attach comes after setContentView; this activity
		// is the factory for every layer id.
		OverlayManager.getInstance().attach((ViewGroup) this.findViewById(R.id.temp_layer), LauncherActivity.this);
		OverlayManager.getInstance().showOverlayDefault(R.id.layer_workspace);

		StartupTask.start();

		a.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, not only on the first creation.
		k.a(this).b();
	}

	/**
	 * Builds a layer for the given id; unknown ids return null. Inflated layouts are cast, so
	 * their root view must be an OverlayView.
	 */
	@Override
	public OverlayView createOverlay(final int layerId) {
		OverlayView layer = null;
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
				layer = (OverlayView) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.workspace_layer, null);
				break;
			}
			case R.id.layer_login: {
				layer = new AccountLoginLayer(LauncherActivity.this);
				break;
			}
			case R.id.layer_account_center: {
				layer = (OverlayView) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.account_center_layer, null);
				break;
			}
			case R.id.layer_folder_pick: {
				layer = new FolderPickLayer(LauncherActivity.this);
				break;
			}
			case R.id.layer_folder_info: {
				layer = (OverlayView) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.layer_image_manager_folder_info, null);
				break;
			}
			case R.id.layer_folder_rename: {
				layer = (OverlayView) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.folder_rename_layer, null);
				break;
			}
			case R.id.layer_url_account_info: {
				layer = (OverlayView) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.url_account_info_layer, null);
				break;
			}
			case R.id.layer_url_account_webview: {
				layer = (OverlayView) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.url_account_layer, null);
				break;
			}
			case R.id.layer_url_match: {
				layer = (OverlayView) LayoutInflater.from(LauncherActivity.this).inflate(R.layout.url_match_layer, null);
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

		EventBus.getDefault().b(this);
	}

	/**
	 * Forwards a database callback by comparing identity with each AppManager manager; a manager
	 * matching none of them is ignored.
	 */
	@Override
	public void onDataEvent(DataProducer manager, int opId, Object... params) {
		if (manager == AppManager.getInstance().getAccountManager()) {
			SafeboxAccount.onAccountEvent((AccountLoader) manager, opId, params);
		} else if (manager == AppManager.getInstance().getImageManager()) {
			ImageTaskManager.onServiceEvent((ImageFolderCache) manager, opId, params);
		} else if (manager == AppManager.getInstance().getPasswordManager()) {
			URLAccountListView.notifyIfActive(manager, opId, params);
		}
	}

	/**
	 * An open overlay consumes Back first. Otherwise the task is sent to the background rather
	 * than finishing the activity.
	 */
	@Override
	public void onBackPressed() {
		if (OverlayManager.getInstance().handleKey(KeyEvent.KEYCODE_BACK)) {
			return;
		}

		moveTaskToBack(true);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Only a Menu key-up that an overlay consumes stops here; every other key goes to the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && OverlayManager.getInstance().handleKey(KeyEvent.KEYCODE_MENU)) {
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for request code 10001 go on to a.a; the others stop after the superclass
		// call.
		if (requestCode == 10001) {
			a.a(this).a(requestCode, resultCode, data);
		}
	}

	/**
	 * A lock marks the auto-lock as active before finishing, so the PIN screen shows on the next
	 * resume.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventLock(final LockEvent event) {
		AutoLockScheduler.setActive(true);
		this.finish();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventPurchaseFinish(final PurchaseFinishEvent event) {
		k.a(this).a(event.purchase);
	}

	/**
	 * A user who is not logged in gets the login dialog in place of the purchase tips.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventStartPurchase(StartPurchaseEvent event) {
		if (AppManager.getInstance().getAccountManager().getAccount() == null) {
			SlideBarView.showLoginDialog();
		} else {
			new VipBuyingTipsDialog().show(LauncherActivity.this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventShowDialog(ShowDialogEvent event) {
		// A null dialog in the event is ignored.
		if (event.dialog != null) {
			event.dialog.show(LauncherActivity.this);
		}
	}
}
