/*
 * A toolbar frame whose buttons, title and sync view come from its inflated layout. Each button
 * setter binds a click listener and shows the button only when the listener is non-null, so
 * passing null hides it. hideAll hides the buttons at once, and showInGroup asks the owning
 * ToolBarGroup to make this the only visible toolbar. Each measure first lets LauncherActivityView
 * adjust the view with the toolbar height dimension, then measures at the resulting layout height
 * exactly.
 */
package com.jb.safebox.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.safebox.LauncherActivityView;
import com.jb.safebox.R;
import com.jb.safebox.main.imagemanager.view.ToolbarCloudSyncingView;
import com.jb.utils.CommonUtils;

public class ToolbarView extends FrameLayout {
    /**
     * Set only by ToolBarGroup.addToolbar, and showInGroup needs it.
     */
    private ToolBarGroup group;
    private ImageView btBack;
    private ImageView btCheckAll;
    private ImageView btMenu;
    private ImageView btUncheckAll;
    private ImageView ivBrowser;
    private TextView titleView;
    private ImageView btSlideBar;
    private ToolbarCloudSyncingView btCloudSync;

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LauncherActivityView.applyStatusBarOffset(this, CommonUtils.getDimenPixelSize(R.dimen.tool_bar_height));
        // The parent made its spec from the height before the inset, so this pass takes the new one.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onFinishInflate() {
        // Views are looked up once after inflation. Each setter expects these ids to exist in the
        // layout, except the temporary button, which is looked up on every call.
        super.onFinishInflate();
        btSlideBar = (ImageView) findViewById(R.id.bt_slide_bar);
        btBack = (ImageView) findViewById(R.id.bt_back);
        btCheckAll = (ImageView) findViewById(R.id.bt_check_all);
        btMenu = (ImageView) findViewById(R.id.bt_menu);
        btUncheckAll = (ImageView) findViewById(R.id.bt_uncheck_all);
        titleView = (TextView) findViewById(R.id.title);
        btCloudSync = (ToolbarCloudSyncingView) findViewById(R.id.bt_loading);
        ivBrowser = (ImageView) findViewById(R.id.iv_browser);
    }

    /**
     * Covers the buttons only; the title keeps its text and visibility.
     */
    public void hideAll() {
        btBack.setVisibility(GONE);
        btCheckAll.setVisibility(GONE);
        btMenu.setVisibility(GONE);
        btUncheckAll.setVisibility(GONE);
        btSlideBar.setVisibility(GONE);
        btCloudSync.setVisibility(GONE);
        ivBrowser.setVisibility(GONE);
    }

    public void setBtBack(OnClickListener listener) {
        btBack.setOnClickListener(listener);
        btBack.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setBtMenu(OnClickListener listener) {
        btMenu.setOnClickListener(listener);
        btMenu.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setBtSlideBar(OnClickListener listener) {
        btSlideBar.setOnClickListener(listener);
        btSlideBar.setVisibility(listener == null ? GONE : VISIBLE);
    }

    /**
     * Check-all and uncheck-all share the btCheckAll view and differ only in image, so the later
     * call sets both the icon and the listener.
     */
    public void setBtCheckAll(OnClickListener listener) {
        btCheckAll.setImageResource(R.drawable.check_all);
        bindClick(btCheckAll, listener);
    }

    public void setBtUnCheckAll(OnClickListener listener) {
        btCheckAll.setImageResource(R.drawable.uncheck_all);
        bindClick(btCheckAll, listener);
    }

    public void setBtCloudSync(OnClickListener listener) {
        bindClick(btCloudSync, listener);
    }

    public void setIvBrowserClickListener(OnClickListener listener) {
        bindClick(ivBrowser, listener);
    }

    /**
     * A layout without bt_temp makes this call do nothing; imageId is a drawable resource.
     */
    public void setTempButton(OnClickListener listener, int imageId) {
        View view = findViewById(R.id.bt_temp);
        if(view != null) {
            ((ImageView)view).setImageResource(imageId);
            bindClick(view, listener);
        }
    }

    /**
     * A null listener hides the view as well as clearing its click handler.
     */
    private void bindClick(View view, OnClickListener listener) {
        view.setOnClickListener(listener);
        view.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    void setGroup(ToolBarGroup group) {
        this.group = group;
    }

    /**
     * Requires that addToolbar placed this toolbar in a group; otherwise group is null.
     */
    public void showInGroup() {
        group.showOnly(this);
    }
}
