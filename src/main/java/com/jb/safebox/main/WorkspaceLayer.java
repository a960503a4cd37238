package com.jb.safebox.main;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.ads.AdManager;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ToolBarGroup;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.view.Layer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Drawer layout that shows one workspace child at a time and passes drawer and back events to its
 * children. After inflation it gives the tool bar group to each WorkspaceChild. While attached it
 * listens on the EventBus: ProgressEvent switches the visible tab and ShowTipEvent opens or closes
 * the left drawer. While the drawer moves it posts SlideTipConfig and hides the keyboard, and each
 * time the drawer opens it starts VIP, ad and statistics work.
 */
public class WorkspaceLayer extends DrawerLayout implements DrawerLayout.DrawerListener, Layer {

    /**
     * Contract for views in the workspace container that this layer manages; children that do not
     * implement it are skipped by every loop here.
     */
    public interface WorkspaceChild {
        void setToolBarGroup(ToolBarGroup group);

        void setActive(boolean active);

        boolean handleBack();

        /**
         * Returning true means the child handled the switch to this tab id itself, which ends
         * onEventSwitchTab before its show/hide loop.
         */
        boolean matchesTab(int tab);
    }

    /**
     * Set in onFinishInflate; the back and tab handlers depend on inflation having finished first.
     */
    private ViewGroup workspaceContainer;

    public WorkspaceLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager immHide = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method manager reports being active, using
        // the window token of the given view.
        if (immHide.isActive()) {
            immHide.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    private ToolBarGroup toolBarGroup;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        toolBarGroup = (ToolBarGroup) findViewById(R.id.tool_bar_group);
        workspaceContainer = (ViewGroup) findViewById(R.id.workspace_container);
        // This layer registers itself as its own drawer listener, so that the onDrawer callbacks
        // at the end of the class are called.
        setDrawerListener(this);
        // Assign toolbar group to workspace children.
        for (int i = workspaceContainer.getChildCount() - 1; i >= 0; i--) {
            View child = workspaceContainer.getChildAt(i);
            if (child instanceof WorkspaceChild) {
                ((WorkspaceChild) child).setToolBarGroup(toolBarGroup);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment and is undone on detach, so events posted while
        // the layer is detached are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void show(LayerAnimationCallback callback) {
    }

    @Override
    public boolean hide(LayerAnimationCallback callback) {
        // Reports the hide as done right away, without any animation or use of the callback.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // With the left drawer open, back only closes it. Otherwise children are scanned from last
        // to first, and the last child is drawn on top.
        if (!isDrawerOpen(Gravity.LEFT)) {
            for (int i = workspaceContainer.getChildCount() - 1; i >= 0; i--) {
                View child = workspaceContainer.getChildAt(i);
                if (child instanceof WorkspaceChild && child.getVisibility() == View.VISIBLE) {
                    // Dispatch BACK event to the topmost visible child.
                    return ((WorkspaceChild) child).handleBack();
                }
            }
            // No visible WorkspaceChild was found, so back is reported as not handled.
            return false;
        } else {
            closeDrawer(Gravity.LEFT);
            return true;
        }
    }

    public boolean canDismiss() {
        return true;
    }

    public boolean canHandleKeys() {
        return true;
    }

    @Override
    public boolean onMenuPressed() {
        // Menu and home keys are not handled here, so they are left to other handlers.
        return false;
    }

    @Override
    public boolean onHomePressed() {
        return false;
    }

    /**
     * Switches the visible workspace child to the one with the event's view id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSwitchTab(EventMessages.ProgressEvent event) {
        // The drawer is closed first, so choosing a tab from the menu also dismisses the drawer.
        closeDrawer(Gravity.LEFT);
        // Example: if a child's matchesTab(R.id.url_account_view) returns true, the method returns
        // here and no visibility changes.
        for (int i = workspaceContainer.getChildCount() - 1; i >= 0; i--) {
            View child = workspaceContainer.getChildAt(i);
            if (child instanceof WorkspaceChild && ((WorkspaceChild) child).matchesTab(event.tabViewId)) {
                // A child handled the switch itself.
                return;
            }
        }
        // The child with the id event.tabViewId is shown and activated, and every other child is
        // hidden and deactivated. With no matching id, all children end up hidden.
        for (int i = workspaceContainer.getChildCount() - 1; i >= 0; i--) {
            View child = workspaceContainer.getChildAt(i);
            if (child instanceof WorkspaceChild) {
                if (child.getId() == event.tabViewId) {
                    child.setVisibility(View.VISIBLE);
                    ((WorkspaceChild) child).setActive(true);
                } else {
                    child.setVisibility(View.GONE);
                    ((WorkspaceChild) child).setActive(false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWorkspaceShowDrawer(EventMessages.ShowTipEvent event) {
        // true opens the left drawer and false closes it. MenuItemClick posts false before most of
        // its actions.
        if (event.show)
            openDrawer(Gravity.LEFT);
        else
            closeDrawer(Gravity.LEFT);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Called on every step of a drag, so SlideTipConfig is posted and the keyboard hidden many
        // times during one slide.
        EventBus.getDefault().post(new EventMessages.SlideTipConfig());
        hideKeyboard(WorkspaceLayer.this);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Each time the drawer finishes opening, it queries VIP expiry again, loads an ad and
        // records a statistics event.
        VipManager.getInstance(getContext()).queryVipExpiry();
        AdManager.loadAd();
        StatisticsManager.getInstance().trackEvent("c000_menu_user_in", new String[0]);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // ignore
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // ignore
    }
}
