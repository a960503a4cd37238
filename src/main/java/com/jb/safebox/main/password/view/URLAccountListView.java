/*
 * Main password screen: a ListView of saved URL accounts with teaching accounts placed in front, a
 * floating add button, an empty-state image and text, and a toolbar. refreshAccounts fills the
 * list from UrlAccountHelper. It runs at inflation and again whenever a ReloadEvent or
 * DismissEvent arrives through EventBus on the main thread. The static onDataChanged turns
 * password-manager changes into such a ReloadEvent. The toolbar fields stay null until
 * setToolBarGroup runs, and both the StopEvent handler and onVisibilityChanged use them. Non-VIP
 * users who tap the add button are stopped at 10 saved accounts.
 */
package com.jb.safebox.main.password.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.TrialVipDialog;
import com.jb.safebox.main.WorkspaceLayer;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.UrlIconHelper;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.main.password.activity.EditPasswordActivity;
import com.jb.safebox.main.password.activity.URLAccountEditActivity;
import com.jb.safebox.main.password.teaching.UrlAccountTeaching;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ToolBarGroup;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.AppUtils;
import com.jb.utils.KeyboardUtils;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.db.DataProducer;
import com.jb.utils.view.PressAnimateImage;
import com.jb.utils.view.ViewAnimations;
import com.jb.utils.view.ViewLayerManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class URLAccountListView extends RelativeLayout
								implements View.OnClickListener, AdapterView.OnItemClickListener, WorkspaceLayer.WorkspaceChild {

    RelativeLayout contentLayout;
    ListView accountListView;
    private PressAnimateImage addButton;
	private ImageView emptyImage;
	private TextView emptyText;
	
    /**
     * Holds the same list instance that AccountListAdapter uses. refreshAccounts clears and
     * refills it instead of replacing it, so the adapter always sees the current rows.
     */
    private List accounts = new ArrayList();
    private AccountListAdapter accountAdapter;
    private View headerView;
    private Context context;
    /**
     * handleBack returns this flag, and the add button acts only while it is false.
     */
    private boolean inEditMode;
    boolean animating;
    
    private ToolbarView toolbarView;
    private ImageView backButton;
    private ImageView slideBarButton;
    private TextView titleText;
    private TextView editOkButton;

    public URLAccountListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public URLAccountListView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Requests a list reload when the URL account data source reports a change.
     */
    public static void onDataChanged(DataProducer source, int event, Object... args) {
        // Only changes from the password manager trigger a reload. The reload is posted rather
        // than run directly, so the MAIN-mode subscriber rebuilds the list on the UI thread.
        if (source == AppDataManager.getInstance().getPasswordManager()) {
            EventBus.getDefault().post(new EventMessages.ReloadEvent());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = (RelativeLayout) findViewById(R.id.url_account_view_content);
        accountListView = (ListView) findViewById(R.id.url_account_list);
        // The header is inflated without a root and added as a non-selectable row before initView
        // calls setAdapter, an order that older ListView versions require. It shifts list
        // positions by one.
        headerView = LayoutInflater.from(getContext()).inflate(
        		R.layout.url_account_list_header, null);
        accountListView.addHeaderView(headerView, null, false);
        
        addButton = (PressAnimateImage) findViewById(R.id.url_account_add);
        addButton.setOnClickListener(this);
        emptyImage = (ImageView) findViewById(R.id.url_account_default_img);
        // Both empty-state views start out visible; refreshAccounts then decides whether they
        // stay.
        emptyImage.setVisibility(VISIBLE);
        
        emptyText = (TextView) findViewById(R.id.url_account_default_tv);
        emptyText.setVisibility(VISIBLE);
        
        accountListView.setOnScrollListener(new AccountListScrollListener(this));

        initView();
    }

    final void animateAddButton(boolean show) {
        // Acts only when the current visibility differs from the requested state. During a drag,
        // onScroll calls this repeatedly with false, but only the first call animates; later calls
        // find the button already INVISIBLE.
        if (((addButton.getVisibility() == View.VISIBLE) != show)) {
            // The animation values come from the button's current width, height and translationY,
            // so they are only meaningful after the button has been laid out.
            final int offset = addButton.getWidth() / 2;
            final AnimationSet animation = ViewAnimations.createScaleAnimation(show,
            		0.0F, offset, addButton.getHeight()/2 + addButton.getTranslationY(), 200);

            addButton.startAnimation(animation);
            // Visibility is switched right after the animation starts. INVISIBLE rather than GONE
            // keeps the button's layout space.
            addButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void initView() {
    	// First registration happens at inflation, so subscribers receive events even before the
    	// view is attached.
    	EventBus.getDefault().register(this);
    	refreshAccounts();
    	
        UrlAccountHelper.loadSiteIcons();

        accountListView.setOnItemClickListener(this);
        inEditMode = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws if an object registers twice, hence the check when initView has already
        // registered this view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters on detach; a later reattach registers again through onAttachedToWindow.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.cancel) {
    		// Records the agreement, then refreshes so that the rebuilt list, which includes the
    		// teaching rows, reflects it.
    		UrlAccountTeaching.markAgreementConfirmed();
    		refreshAccounts();
    		StatisticsManager.getInstance().trackEvent("c000_login_close");
    	} else if (v.getId() == R.id.bt_slide_bar) {
            EventBus.getDefault().post(new EventMessages.ShowTipEvent(true));
    	} else if (v == addButton) {
    		if (!inEditMode) {
    			StatisticsManager.getInstance().trackEvent("pwd_new_cli");
    			// Vip trial
	    		if (!VipManager.getInstance(LauncherApplication.getInstance()).isVip()) {
	    			// The limit counts only non-teaching rows. For example, a non-VIP user with 10
	    			// saved accounts and 2 teaching rows gets a count of 10. If signed in, they
	    			// are sent to index 0 with the discount dialog flagged; if signed out, the
	    			// login layer opens. At 9 the edit activity opens.
	    			if ((accountAdapter.countUnlearnedAccounts() >= 10) && (AccountManager2.currentAccount() != null)) {
			    		EventBus.getDefault().post(new EventMessages.IndexEvent(0));
			    		VipManager.setDiscountShowLimitDialog(getContext(), true);
	    				return;
	    			} else if ((accountAdapter.countUnlearnedAccounts() >= 10) && (AccountManager2.currentAccount() == null)) {
		                ViewLayerManager.getInstance().showLayer(R.id.layer_login);
		                return;
	    			}
	    		}
	    		
	    		// Reached by VIP users and by anyone below the limit.
	    		AppUtils.startActivitySafely(getContext(), new Intent(getContext(), URLAccountEditActivity.class));
    		}
    	} else if (v == backButton) {
            handleBack();
    	} else if (v.getId() == R.id.iv_browser) {
            // An account with an empty URL and id 0 opens the web view with no site preselected.
            UrlAccount account = new UrlAccount();
            account.setUrl("");
            account.setId(0L);
            UrlAccountHelper.showAccountWebView(account);
            StatisticsManager.getInstance().trackEvent("c000_browser");
    	} else if (v.getId() == R.id.image_manager_pin_tips_tail || v.getId() == R.id.click_open) {
        	ViewLayerManager.getInstance().showLayer(R.id.layer_login);
    	}
    }

    @Override
    public boolean handleBack() {
    	// Reports whether back was consumed. The toolbar back button calls this and ignores the
    	// result.
    	return inEditMode;
    }

	@Override
	public boolean matchesTab(int tab) {
		// Returns false for every tab.
		return false;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventURLAccountListViewRefresh(EventMessages.ReloadEvent event) {
		refreshAccounts();
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSettingChanged(EventMessages.DismissEvent event) {
		refreshAccounts();
    }

	private void refreshAccounts() {
    	final List accounts = UrlAccountHelper.getAccounts();
    	this.accounts.clear();
    	this.accounts.addAll(accounts);
    	
    	UrlAccountTeaching.prependTeachingAccounts(this.accounts);
    	
    	// The adapter is created once, on the first refresh, and bound to the shared list. Later
    	// refreshes only notify it.
    	if (accountAdapter == null) {
    		accountAdapter = new AccountListAdapter(context, this.accounts);
            accountListView.setAdapter(accountAdapter);
    	}
    	
    	// Teaching rows count here, so the empty state shows only when there are neither saved nor
    	// teaching accounts.
    	final boolean show = (this.accounts.size() == 0);
    	emptyText.setVisibility(show ? View.VISIBLE : View.GONE);
    	emptyImage.setVisibility(show ? View.VISIBLE : View.GONE);
    	
    	final View title_banner = headerView.findViewById(R.id.title_banner);
    	// The title banner in the list header shows only when there is at least one row.
    	title_banner.setVisibility(this.accounts.size() > 0 ? View.VISIBLE : View.GONE);
        
    	accountAdapter.notifyDataSetChanged();
    }


	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventURLAccountAdd(EventMessages.LogoutEvent event) {
		// This runs checkTrialVipDialog on a LogoutEvent.
		checkTrialVipDialog();
    }
	/***
	 * show login_guide dialog
	 */
	private void checkTrialVipDialog() {
		// Only signed-out users see the guide, at exactly 2 or exactly 5 non-teaching accounts.
		// Each prompt's flag defaults to true and is cleared after showing, so each prompt appears
		// at most once. If the count jumps from 4 to 6, the five-account prompt is never shown.
		if (AccountManager2.currentAccount() == null) {
			if ((accountAdapter.countUnlearnedAccounts() == 2) && PreferenceHelper.getInstance("default_preference_file").getBoolean("trial_vip_dialog_two", true)) {
				showLoginGuide();
				PreferenceHelper.getInstance("default_preference_file").putBoolean("trial_vip_dialog_two", false);
				StatisticsManager.getInstance().trackEvent("f000_login_guide");
			} else if ((accountAdapter.countUnlearnedAccounts() == 5) && PreferenceHelper.getInstance("default_preference_file").getBoolean("trial_vip_dialog_five", true)) {
				showLoginGuide();
				PreferenceHelper.getInstance("default_preference_file").putBoolean("trial_vip_dialog_five", false);
				StatisticsManager.getInstance().trackEvent("f000_login_guide");
			}
		}
	}
	private void showLoginGuide() {
		// The dialog is posted as a ViewEvent for some other subscriber to display. The callback
		// receives the dialog so it can dismiss it.
		final TrialVipDialog dialog = new TrialVipDialog();
        dialog.setListener(new LoginGuideCallback(this, dialog));
        EventBus.getDefault().post(new EventMessages.ViewEvent(dialog));
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventURLAccountListViewEvent(EventMessages.StopEvent event) {
    	
    	// Fades the content from half to full opacity over 200 ms; it is skipped if the content
    	// view was never found.
    	if (contentLayout != null) {
    		contentLayout.setVisibility(View.VISIBLE);
    		
    		// Fade in
        	ObjectAnimator.ofFloat(contentLayout, "alpha", 0.5f, 1.0f)
        				  .setDuration(200)
        				  .start();
    	}
    	
        // Applies the same empty-state rule as refreshAccounts, against the list's current
        // contents.
        if (accounts.size() > 0) {
            emptyText.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
        } else {
        	emptyText.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
        }
        
        // setting toolbar
        backButton.setVisibility(View.GONE);
        // These toolbar fields are set only in setToolBarGroup, which must therefore have run
        // before this event arrives.
        editOkButton.setVisibility(View.GONE);
        slideBarButton.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getString(R.string.setting_password_title));
        
        // Hides the soft keyboard whenever this event is handled.
        KeyboardUtils.setSoftInputVisible(contentLayout, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventURLAccountEditViewEvent(EventMessages.PasswordRequestEvent event) {
        Intent intent = new Intent(getContext(), EditPasswordActivity.class);
        intent.setAction("action_account_edit");
        // Passes the account serialized as a JSON string, plus its id, to EditPasswordActivity.
        intent.putExtra("extra_account_json", event.password.toJson().toString());
        intent.putExtra("extra_key_id", event.password.getId());
        intent.putExtra("extra_from", 0);
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the view's context is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        AppUtils.startActivitySafely(getContext(), intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventURLAccountSetEditNameEvent(EventMessages.ClearEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventURLAccountAddButtonBeat(EventMessages.StartEvent event) {
    	// The hint animation plays only when this view itself is visible.
    	if (getVisibility() == View.VISIBLE) {
    		UrlAccountTeaching.playHintAnimation(addButton);
    	}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountChanged(EventMessages.AccountSelectedEvent event) {

    }
    
    @Override
    public void setToolBarGroup(ToolBarGroup mToolbarWidget) {
    	// The toolbar is inflated without attaching it. It joins the group only when a group is
    	// given, but the view and its buttons are kept either way.
    	toolbarView = (ToolbarView) LayoutInflater.from(getContext()).inflate(R.layout.tool_bar_view, mToolbarWidget, false);
    	toolbarView.setBtSlideBar(URLAccountListView.this);
    	toolbarView.setTitle(R.string.slide_bar_password);
    	backButton = (ImageView) toolbarView.findViewById(R.id.bt_back);
    	backButton.setOnClickListener(URLAccountListView.this);
    	slideBarButton = (ImageView) toolbarView.findViewById(R.id.bt_slide_bar);
        titleText = (TextView) toolbarView.findViewById(R.id.title);
        editOkButton = (TextView) toolbarView.findViewById(R.id.bt_edit_ok);
        editOkButton.setOnClickListener(this);
        
        if (mToolbarWidget != null) {
			mToolbarWidget.addToolbar(toolbarView);
			toolbarView.showInGroup();
		}
        toolbarView.setIvBrowserClickListener(this);
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
    	super.onVisibilityChanged(changedView, visibility);
    	
    	// Checks this view's own visibility rather than changedView. A change on an ancestor can
    	// therefore also bring the toolbar back while this view is visible.
    	if (this.getVisibility() == View.VISIBLE) {
			toolbarView.showInGroup();
		}
    }

	@Override
	public void setActive(boolean newStatus) {
		
	}
	
    @Override
    public void onItemClick(AdapterView<?> av, View arg1,
                            int index, long id) {
    	
        // getItemAtPosition counts the header row, so index 1 maps to the adapter's first account.
        final UrlAccount account = (UrlAccount) accountListView.getItemAtPosition(index);

        if (UrlAccountTeaching.isTeachingAccount(account)) {
            UrlAccountTeaching.openEditPassword(account);
            return;
        }

        // Uses the same id-based color as the row's letter badge, so the info sheet matches the
        // list row.
        final int defIconColor = UrlIconHelper.colorForId(account.getId());
        UrlAccountHelper.showAccountInfo(account, defIconColor);
        // The first time an account is opened, the guide is shown over its info sheet.
        if (!UrlAccountTeaching.isTeachFinished()) {
            ViewLayerManager.getInstance().showLayer(R.id.layer_url_account_teaching);
        }
    }
}
