/*
 * Shows the image vault as two stacked panels: a folder grid with optional PIN and VIP tip
 * headers, and a grid of one folder's images. Only one of the two panels is visible at a time.
 * Header, add-button and toolbar clicks all go through onClick. Grid clicks go to separate
 * listener objects that call back into the package-private methods here. EventBus events, received
 * only while the view is attached, refresh the folder adapter, track encryption progress and raise
 * dialogs by posting a ViewEvent. setToolBarGroup must supply the toolbar before the view becomes
 * visible or any toolbar update runs.
 */
package com.jb.safebox.main.imagemanager.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.SlideBarView;
import com.jb.safebox.main.TrialVipDialog;
import com.jb.safebox.main.WorkspaceLayer;
import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.main.imagemanager.pick.PhotoPickActivity;
import com.jb.safebox.main.imagemanager.prefs.ImageTipsPrefs;
import com.jb.safebox.pin.PinReInputActivity;
import com.jb.safebox.settings.module.SettingCloudActivity;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ToolBarGroup;
import com.jb.safebox.util.view.ToolBarMenuLayer;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.safebox.vip.VipActivityLauncher;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.AppUtils;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.view.CircleProgressBar;
import com.jb.utils.view.HeaderGridView;
import com.jb.utils.view.Layer;
import com.jb.utils.view.PressAnimateImage;
import com.jb.utils.view.ViewAnimations;
import com.jb.utils.view.ViewLayerManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageManagerView extends RelativeLayout implements View.OnClickListener, WorkspaceLayer.WorkspaceChild {
    /**
     * Which of folderView and imagePanel is visible decides what the toolbar, the empty view and
     * the delete dialog text reflect.
     */
    View folderView;
    View imagePanel;
    GridView imageGrid;

    private HeaderGridView folderGrid;
    private View addTipsView;
    private FolderListAdapter folderAdapter;
    private View folderHeader;
    private View vipTipsView;
    private PressAnimateImage addFolderButton;
    private View addFolderContainer;
    
    private CircleProgressBar progressBar;

    /**
     * Encryption tasks queued and finished since the last time all of them finished; both are
     * reset to 0 together once finished catches up with total.
     */
    private int totalTasks;

    private int finishedTasks;

    private TextView encryptingTips;

    private ToolbarView toolbar;

    /**
     * Whole days derived from the last nonzero TimestampEvent; it stays 0 until one arrives, which
     * keeps the VIP tip hidden.
     */
    private int trialDays;

    /**
     * Each listener is given this view so it can call the selection and toolbar methods below.
     */
    private AdapterView.OnItemClickListener folderItemClickListener = new AlbumItemClickListener(this);
    private AdapterView.OnItemLongClickListener folderItemLongClickListener = new AlbumItemLongClickListener(
            this);
    private AdapterView.OnItemClickListener imageItemClickListener = new ImageItemClickListener(this);
    private AdapterView.OnItemLongClickListener imageItemLongClickListener = new ImageItemLongClickListener(
            this);

    private OnClickListener toolMenuClickListener = new ToolbarClickListener(this);


    public ImageManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the unregister in onDetachedFromWindow, so the subscribers below only run
        // while the view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With force false, a call made in selection mode only leaves selection mode, and a later call
     * returns to the folders. It returns true whenever the image panel was visible, so the back
     * press counts as handled. It returns false when folders were already showing.
     */
    public boolean closeImageView(boolean force) {
        /**
         * two views, either of them should be visible
         */
        boolean imagePanelVisible = imagePanel.getVisibility() == View.VISIBLE;
        if (imagePanelVisible) {
            if (!exitSelectionMode() || force) {
                imagePanel.setVisibility(View.GONE);
                folderView.setVisibility(View.VISIBLE);

                animateAddFolderButton(true);

                updateToolbarTitle();
                updateEmptyView();
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean handleBack() {
        return closeImageView(false);
    }

    @Override
    public boolean matchesTab(int tab) {
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        folderView = findViewById(R.id.folder);
        imagePanel = findViewById(R.id.image);

        folderGrid = (HeaderGridView) folderView.findViewById(R.id.grid_folder);
        // Both headers are inflated without a parent and added to the folder grid, so they scroll
        // with the folders.
        folderHeader = LayoutInflater.from(getContext()).inflate(
                R.layout.image_manager_view_folder_header1, null);
        vipTipsView = LayoutInflater.from(getContext()).inflate(
                R.layout.image_manager_view_vip_tips1, null);
        vipTipsView.findViewById(R.id.vip_tips_enter).setOnClickListener(this);
        vipTipsView.findViewById(R.id.vip_tips_buy).setOnClickListener(this);
        vipTipsView.findViewById(R.id.vip_tips_cancel).setOnClickListener(this);
        // This event is tracked on every inflation, whether or not the VIP tip is later shown.
        StatisticsManager.getInstance().trackEvent("c000_try_VIP_expire", 
                new String[]{});
        
        folderHeader.setOnClickListener(this);
        folderHeader.findViewById(R.id.lock_set).setOnClickListener(this);
        folderHeader.findViewById(R.id.cancel).setOnClickListener(this);
        folderHeader.findViewById(R.id.click_open).setOnClickListener(this);
        folderHeader.findViewById(R.id.image_manager_pin_tips_tail).setOnClickListener(this);
        vipTipsView.setOnClickListener(this);

        // Headers are added here, before setData assigns the grid adapter at the end of this
        // method.
        folderGrid.addHeaderView(folderHeader);
        folderGrid.addHeaderView(vipTipsView);
        
        imageGrid = (GridView) imagePanel.findViewById(R.id.grid_image);

        folderGrid.setOnItemClickListener(folderItemClickListener);
        folderGrid.setOnItemLongClickListener(folderItemLongClickListener);

        imageGrid.setOnItemClickListener(imageItemClickListener);
        imageGrid.setOnItemLongClickListener(imageItemLongClickListener);

        addFolderButton = (PressAnimateImage) findViewById(R.id.bt_add_folder);
        addFolderContainer = findViewById(R.id.bt_add_folder_container);
        encryptingTips = (TextView) findViewById(R.id.image_manager_encrypting_tips);
        findViewById(R.id.bt_add_folder).setOnClickListener(this);
        
        // The long-click listener on the add button is attached only in debuggable builds.
        if (AppUtils.isDebuggable()) {
            findViewById(R.id.bt_add_folder).setOnLongClickListener(
                    new ImageManagerLongClickListener(this));
        }

        addTipsView = findViewById(R.id.add_tips);
        progressBar = (CircleProgressBar) findViewById(R.id.progress_bar);
        folderGrid.setOnScrollListener(new ImageManagerScrollListener(this));
        imageGrid.setOnScrollListener(new ImageManagerScrollHideListener(this));

        // If folders is null, no adapter is set until a RetryEvent reloads the data.
        List folders = AppDataManager.getInstance()
                .getImageFolderManager().getFolders();
        if (folders != null) {
            setData(folders);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This checks this view's own visibility rather than changedView, so the toolbar shows
        // whenever this view ends up visible, whichever ancestor changed.
        if (getVisibility() == View.VISIBLE) {
            toolbar.showInGroup();
        }
    }

    /**
     * Each call builds a new folder adapter, then syncs the PIN header, the empty view and the VIP
     * tip to it.
     */
    public void setData(List albums) {
        folderAdapter = new FolderListAdapter(albums);
        folderGrid.setAdapter(folderAdapter);
        updateFolderHeader();
        updateEmptyView();
        updateVipTips();
    }

    @Override
    public void setToolBarGroup(ToolBarGroup toolbars) {
        // The toolbar is inflated against the group for its layout params but not attached; it
        // joins the group only when the group is non-null.
        toolbar = (ToolbarView) LayoutInflater.from(getContext()).inflate(R.layout.tool_bar_view,
                toolbars, false);
        toolbar.hideAll();
        toolbar.setTitle(R.string.slide_bar_image_locker);
        toolbar.setBtCloudSync(this);
        toolbar.setBtSlideBar(this);
        if (toolbars != null) {
            toolbars.addToolbar(toolbar);
        }
    }

    /**
     * The directory comes from an ErrorEvent with code 2; the dialog is shown by whoever handles
     * the posted ViewEvent.
     */
    private void confirmDecrypt(String directory) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setConfirmParams(
                getResources().getString(R.string.folder_info_decrypt_confirm),
                getResources().getString(R.string.folder_info_decrypt_confirm_des),
                getResources().getString(R.string.cancel_str),
                getResources().getString(R.string.ok_str), 
                new DecryptSelectedCallback(this, dialog, directory));
        EventBus.getDefault().post(new EventMessages.ViewEvent(dialog));
    }
    
    final void confirmDelete() {
        final ConfirmDialog dialog = new ConfirmDialog();
        // The description depends on the visible panel: image-deletion text while a folder is
        // open, folder-deletion text otherwise.
        dialog.setConfirmParams(
                getResources().getString(R.string.folder_info_delete_confirm),
                imagePanel.getVisibility() == View.VISIBLE?getResources().getString(
                        R.string.image_manager_image_delete_tips):getResources().getString(
                        R.string.folder_info_delete_confirm_des),
                getResources().getString(R.string.cancel_str),
                getResources().getString(R.string.ok_str), 
                new DeleteSelectedCallback(this, dialog));
        EventBus.getDefault().post(new EventMessages.ViewEvent(dialog));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_set:
            // Either id opens PIN re-entry with the forget-PIN flag set.
            case R.id.image_manager_pin_tips_header: {
                Intent intent = new Intent(getContext(), PinReInputActivity.class);
                intent.putExtra("BUNDLE_FORGET_PIN", true);
                AppUtils.startActivitySafely(getContext(), intent);
                StatisticsManager.getInstance().trackEvent(
                        "c000_pin_set",
                        new String[] {});
                break;
            }
            
            case R.id.cancel:
                // The dismissal is stored, so updateFolderHeader then hides the header.
                ImageTipsPrefs.markPinsTipShown();
                updateFolderHeader();
                StatisticsManager.getInstance().trackEvent(
                        "c000_pin_del",
                        new String[] {});
                break;
            
            case R.id.click_open:
            case R.id.image_manager_pin_tips_tail: {
                ViewLayerManager.getInstance().showLayer(R.id.layer_login);
                StatisticsManager
                        .getInstance()
                        .trackEvent(
                                "c000_no_backup_click",
                                new String[] {});
                break;
            }
            case R.id.vip_tips_buy:
            case R.id.vip_tips_enter:
            case R.id.image_manager_view_vip_tips:
                VipActivityLauncher.startVipActivity(getContext());
                // Marking the tip as shown makes updateVipTips hide it from now on; the cancel
                // case below does the same without opening the VIP screen.
                ImageTipsPrefs.markBuyVipTipShown();
                updateVipTips();
                
                StatisticsManager.getInstance().trackEvent(
                        "c000_try_VIP_expire_click",
                        new String[] {});
                break;
            case R.id.vip_tips_cancel:
                ImageTipsPrefs.markBuyVipTipShown();
                updateVipTips();
                
                StatisticsManager.getInstance().trackEvent(
                        "c000_try_VIP_expire_click",
                        new String[] {});
                break;
            case R.id.bt_back: {
                handleBack();
                break;
            }
            case R.id.bt_add_folder: {
                // Any image selection is dropped before importing.
                exitSelectionMode();
                // Signed-out users who already hold 50 or more images are sent to login instead of
                // the picker; at 49 the picker still opens.
                if (AccountManager2.currentAccount() == null 
                        && AppDataManager.getInstance().getImageFolderManager().countImages()
                        >= 50) {
                    ViewLayerManager.getInstance().showLayer(R.id.layer_login);
                } else {
                    Intent intent = new Intent(LauncherApplication.getInstance(), PhotoPickActivity.class);
                    String entry;
                    // When a folder is open, its id is passed so the picks go into it and the
                    // entry tag is "1"; from the folder list the tag is "0". The tracked event
                    // carries the same tag.
                    if (imagePanel.getVisibility() == View.VISIBLE) {
                        intent.putExtra("BUNDLE_SELECTED_FOLDER", ((ImageListAdapter) imageGrid
                                .getAdapter())
                                .getFolder().getId());
                        entry = "1";
                    } else {
                        entry = "0";
                    }
                    intent.putExtra("BUNDLE_REQUEST_ENTRY", entry);
                    intent.putExtra(
                            "BUNDLE_REQUEST_CODE",
                            1);
                    AppUtils.startActivitySafely(LauncherApplication.getInstance(), intent);
                    StatisticsManager.getInstance().trackEvent(
                            "pic_import_cli",
                            new String[] {"", "", entry });
                }
                
                break;
            }
            case R.id.bt_slide_bar: {
                exitSelectionMode();
                EventBus.getDefault().post(new EventMessages.ShowTipEvent(true));
                break;
            }
            case R.id.bt_loading: {
                if (AccountManager2.currentAccount() == null) {
                    SlideBarView.showLoginTipsDialog(-1);
                } else {
                    Intent intent = new Intent(getContext(), SettingCloudActivity.class);
                    AppUtils.startActivitySafely(getContext(), intent);
                }
                break;
            }
            // Toggles the selection: when all items are selected it clears them, otherwise it
            // selects all, then refreshes the title count and the menu buttons.
            case R.id.bt_check_all: {
                ImageListAdapter adapter = (ImageListAdapter) imageGrid.getAdapter();
                if (adapter.isAllSelected()) {
                    adapter.clearSelection();
                } else {
                    adapter.selectAll();
                }
                updateToolbarTitle();
                updateToolbarMenu();
                break;
            }
            case R.id.bt_menu: {
                // The menu layer gets three actions and a top margin computed from the toolbar and
                // the parent view; item clicks go to toolMenuClickListener.
                Layer.LayerAnimationCallback callback = new Layer.LayerAnimationCallback();
                ToolBarMenuLayer.MenuParam params = new ToolBarMenuLayer.MenuParam();
                params.itemIds = new int[] {
                        R.string.menu_move_to,
                        R.string.menu_decryption,
                        R.string.menu_delete
                };
                params.computeTopMargin(toolbar, (View) getParent());
                params.listener = toolMenuClickListener;
                callback.data = params;

                ViewLayerManager.getInstance().showLayerWith(R.id.layer_tool_menu,
                        callback);
                break;
            }
            default: {
                break;
            }
        }
    }

    private void reloadData() {
        setData(AppDataManager.getInstance().getImageFolderManager().getFolders());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBindData(EventMessages.RetryEvent event) {
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFolderUpdate(EventMessages.ImageLoadEvent event) {
        // A null adapter maps to -1, so no case runs. Position 0 adds the folder, or just
        // refreshes if it is already listed; 1 removes it if it is listed; 2 only refreshes.
        switch (folderAdapter == null ? -1 : event.position) {
            case 0: {
                if (folderAdapter.containsFolder(event.image)) {
                    folderAdapter.notifyDataSetChanged();
                } else {
                    folderAdapter.addFolder(event.image);
                }
                break;
            }
            
            case 1: {
                if (folderAdapter.containsFolder(event.image)) {
                    folderAdapter.removeFolder(event.image);
                }
                break;
            }
            
            case 2: {
                folderAdapter.notifyDataSetChanged();
                break;
            }
            
            default:
                break;
        }
        
        updateEmptyView();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventImageUpdate(EventMessages.CancelEvent event) {
        // The image adapter is null until a folder has been opened; each grid is refreshed only
        // when its adapter exists.
        ImageListAdapter adapter = (ImageListAdapter) this.imageGrid.getAdapter();
        if (adapter != null) {
            adapter.reloadItems();
        }
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPhotoPicked(EventMessages.ImageListEvent event) {
        if (event.total != 1 || event.images.size() != 0) {
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDirectoryPicked(EventMessages.ErrorEvent event) {
        // Only code 2 leads to the decrypt confirmation, with the message used as the target
        // directory.
        if (event.code == 2) {
            confirmDecrypt(event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventEncryptTaskProcess(EventMessages.CountEvent event) {
        // A count of 0 marks a newly queued task and any other count marks a finished one. For
        // example, 4 queued and 1 finished sets the bar to 0.25.
        if (event.count == 0) {
            totalTasks++;
        } else {
            finishedTasks++;
        }
        
        float percent = (float) finishedTasks * 1.f / totalTasks;
        progressBar.setProgress(percent);

        // Once finished catches up, both counters reset to 0. The success dialog shows only while
        // its preference is still true, and the preference is then set false. The SyncEvent posted
        // here is also received by onEventImageImport below.
        if (finishedTasks >= totalTasks) {
            finishedTasks = totalTasks = 0;
            PreferenceHelper helper = PreferenceHelper.getInstance("default_preference_file");
            if (helper.getBoolean("image_encrypted_tips_show", new Boolean[] {true})){
                showImportSuccessDialog();
                PreferenceHelper.getInstance("default_preference_file")
                .putBoolean("image_encrypted_tips_show", false);
            }
                
            EventBus.getDefault().post(new EventMessages.SyncEvent());
        }
        
        updateEncryptingTips();
    }

    public void showImportSuccessDialog() {
        ConfirmDialog successDialog = new ConfirmDialog();
        successDialog.setSingleButtonParams(
                getResources().getString(R.string.image_success_import_dialog_title),
                getResources().getString(R.string.image_success_import_dialog_content) +
                getResources().getString(R.string.image_success_import_dialog_content_two),
                getResources().getString(R.string.ok_str), 
                new SuccessClickCallback(this, successDialog));
        EventBus.getDefault().post(new EventMessages.ViewEvent(successDialog));

        // imp event
        StatisticsManager.getInstance().trackEvent(
                "c000_pic_import_show",
                new String[] {});
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventImageImport(EventMessages.SyncEvent event) {
        if (AccountManager2.currentAccount() == null) {
            PreferenceHelper helper = PreferenceHelper.getInstance("default_preference_file");
            // The stored count stops at 3, so later imports compute 4. The login guide therefore
            // shows only on the second completed batch: a stored 1 becomes 2 and triggers it.
            int importCount = helper.getInt("image_import_time", 0) + 1;
            if (importCount < 4) {
                helper.putInt("image_import_time", importCount);
            }

            if (importCount == 2) {
                showLoginGuide();

                // imp event
                StatisticsManager.getInstance().trackEvent(
                        "f000_login_guide",
                        new String[] {});
            }
        }
    }

    public void showLoginGuide() {
        TrialVipDialog dialog = new TrialVipDialog();
        dialog.setListener(new LoginGuideCallback(this, dialog));
        EventBus.getDefault().post(new EventMessages.ViewEvent(dialog));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSettingChanged(EventMessages.DismissEvent event) {
        updateFolderHeader();
        updateVipTips();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountChanged(EventMessages.AccountSelectedEvent event) {
        // Only an event with a non-null account resumes the queued image tasks.
        if (event.account != null) {
            ImageTaskQueue.runNextTask();
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTrialEndTime(EventMessages.TimestampEvent event) {
        long time = event.timestamp;
        if (time != 0) {
            // The timestamp is scaled by 1000, divided into whole days, then one is added. For
            // example, 3600 gives 3600000 / 86400000 = 0, so 1 day; 90000 gives 1 + 1 = 2. A zero
            // timestamp leaves trialDays unchanged.
            trialDays = (int)((time * 1000) / MILLISEC_IN_DAY + 1);
            updateVipTips();
        }
    }

    /**
     * Returns true only when it actually left selection mode, which is how closeImageView decides
     * whether to stay on the image panel.
     */
    final boolean exitSelectionMode() {
        final ImageListAdapter adapter = (ImageListAdapter) this.imageGrid.getAdapter();
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
            updateToolbarTitle();
            updateToolbarMenu();
            updateEmptyView();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike exitSelectionMode, it only flips the adapter flag and updates neither the toolbar nor
     * the empty view.
     */
    final boolean enterSelectionMode() {
        final ImageListAdapter adapter = (ImageListAdapter) this.imageGrid.getAdapter();
        if (adapter != null && !adapter.isSelectionMode()) {
            adapter.setSelectionMode(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the adapter of the visible panel; a null adapter counts as zero items, so the empty tip
     * shows.
     */
    final void updateEmptyView() {
        ImageView image = (ImageView) addTipsView.findViewById(R.id.image_manager_empty);
        TextView text = (TextView) addTipsView.findViewById(R.id.image_manager_empty_tips);

        ListAdapter adapter;
        if (folderView.getVisibility() == View.VISIBLE) {
            adapter = folderAdapter;
            image.setImageResource(R.drawable.image_manager_empty);
            text.setText(R.string.folder_list_no_item);
        } else {
            adapter = imageGrid.getAdapter();
            image.setImageResource(R.drawable.image_manager_gallery_empty);
            text.setText(R.string.image_list_no_item);
        }

        int count = adapter == null ? 0 : adapter.getCount();
        addTipsView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    final void updateToolbarTitle() {
        final ImageListAdapter adapter = (ImageListAdapter) this.imageGrid.getAdapter();
        if (folderView.getVisibility() == View.VISIBLE) {
            // On the folder list the back button is removed and the slide bar button returns;
            // inside a folder it is the reverse. Inside a folder the image adapter must already be
            // set.
            toolbar.setBtBack(null);
            toolbar.setBtSlideBar(this);
            toolbar.setTitle(R.string.slide_bar_image_locker);
        } else {
            toolbar.setBtBack(this);
            toolbar.setBtSlideBar(null);

            // In selection mode the title shows the selected count; otherwise it shows the
            // folder's display name.
            if (adapter.isSelectionMode()) {
                toolbar.setTitle(getResources().getString(R.string.image_manage_selected,
                        String.valueOf(adapter.getSelectedItems().size())));
            } else {
                toolbar.setTitle(adapter.getFolder().getDisplayName());
            }
        }
    }

    final void updateToolbarMenu() {
        final ImageListAdapter adapter = (ImageListAdapter) this.imageGrid.getAdapter();

        // The menu button is cleared first and re-added only when at least one item is selected.
        // The check button switches to uncheck-all once everything is selected.
        toolbar.setBtMenu(null);

        if (adapter.isSelectionMode()) {
            int selectCount = adapter.getSelectedItems().size();
            if (selectCount > 0) {
                toolbar.setBtMenu(this);
            }
            
            if (adapter.isAllSelected()) {
                toolbar.setBtUnCheckAll(this);
            } else {
                toolbar.setBtCheckAll(this);
            }
        } else {
            toolbar.setBtCheckAll(null);
        }
    }

    /**
     * Animates only when the current visibility differs from the request. The scale pivots at the
     * container's centre, shifted by its translationY, over 200 ms. Hiding uses INVISIBLE, so the
     * layout space is kept.
     */
    final void animateAddFolderButton(boolean visible) {
        if ((addFolderContainer.getVisibility() == View.VISIBLE) != visible) {
            AnimationSet animation = ViewAnimations.createScaleAnimation(visible, 0, addFolderContainer.getWidth() / 2,
                    addFolderContainer.getHeight() / 2 + addFolderContainer.getTranslationY(), 200);
            addFolderContainer.startAnimation(animation);
            addFolderContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    private void updateEncryptingTips() {
        // The tips should show while tasks are pending. allFinished == tipsVisible means the
        // visibility is out of step, so it is flipped and animated. Hiding starts 500 ms late.
        boolean allFinished = (finishedTasks >= totalTasks);
        boolean tipsVisible = (encryptingTips.getVisibility() == View.VISIBLE);
        if (allFinished == tipsVisible) {
            encryptingTips.setVisibility(allFinished ? View.INVISIBLE : View.VISIBLE);
            Animation anim = ViewAnimations.slidePercent(!allFinished, -1, 300);
            if (allFinished) {
                anim.setStartOffset(500);
            }
            encryptingTips.startAnimation(anim);
        }
        
        // Shows the remaining count, total minus finished; after the reset above both are 0, so it
        // shows 0.
        encryptingTips.setText(
                getResources().getString(R.string.image_manager_encrypting_tips,
                        String.valueOf(totalTasks - finishedTasks)));
    }

    @Override
    public void setActive(boolean isActive) {
        // Becoming active forces a return to the folder list even from selection mode.
        if (isActive) {
            // exit pick mode
            closeImageView(true);
        }
    }
    
    private void updateFolderHeader() {
        // Nothing changes without credentials. The header shows only when no PIN is set and the
        // tip was not dismissed; the adapter is notified so the grid lays out the changed header.
        if (AccountManager2.hasCredentials()) {
            boolean show = !AccountManager2.hasPin() && !ImageTipsPrefs.isPinsTipShown(); 
            if ((folderHeader.getVisibility() == View.VISIBLE) != show) {
                folderHeader.setVisibility(show ? View.VISIBLE : View.GONE);
                if (folderAdapter != null) {
                    folderAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    private void updateVipTips() {
        VipManager manager = VipManager.getInstance(getContext());
        // Shown only for a lifetime VIP whose trialDays is exactly 1 and who has not dismissed the
        // tip; while trialDays is still 0 it stays hidden.
        boolean show = manager.isLifetimeVip() && (trialDays == 1) && !ImageTipsPrefs.isBuyVipTipShown();
        if ((vipTipsView.getVisibility() == View.VISIBLE) != show) {
            vipTipsView.setVisibility(show ? View.VISIBLE : View.GONE);
            if (folderAdapter != null) {
                folderAdapter.notifyDataSetChanged();
            }
            
        }
    }
    
    /**
     * Evaluated in int arithmetic as 86400000, well within int range, then widened to long.
     */
    private static final long MILLISEC_IN_DAY = 24 * 3600 * 1000;

}
