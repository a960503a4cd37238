/*
 * Runs the first step of adding a site login. It shows a grid of known sites above a URL box and
 * passes the chosen title and URL to EditPasswordActivity in add mode. The browser button instead
 * stores the typed URL as a pending account in UrlAccountHelper and opens LauncherActivity.
 * TipsHandler shows a browser tip one second after the grid loads and hides it 300 ms after any
 * click. It reaches the activity through a weak reference, so a message that arrives after the
 * activity is collected does nothing.
 */
package com.jb.safebox.main.password.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.LauncherBaseActivity;
import com.jb.safebox.R;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.password.URLAccountTipsManager;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.UrlIconHelper;
import com.jb.safebox.main.password.db.SiteIcon;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class URLAccountEditActivity extends LauncherBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public RelativeLayout rootLayout;
    private EditText urlInput;
    private GridView siteGrid;
    private TextView nextButton;
    private ImageView browserButton;
    private SiteAdapter siteAdapter;
    private TipsHandler tipsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_account_edit);
        initViews();
        loadSites();
    }

    /**
     * Gives the URL input's bottom edge relative to its parent's parent. For example, a parent top
     * of 200 and an input bottom of 96 give 296; TipsHandler uses this value to place the tip.
     */
    public int getInputBottom() {
        return ((View) urlInput.getParent()).getTop() + urlInput.getBottom();
    }

    private void initViews() {
        ToolbarView toolBarView = (ToolbarView) findViewById(R.id.tool_bar_view);
        toolBarView.setBtBack(this);
        toolBarView.setTitle(R.string.url_account_edit_toolbar_title);
        nextButton = (TextView) toolBarView.findViewById(R.id.bt_edit_ok);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(getResources().getString(R.string.url_account_guide_next));
        nextButton.setOnClickListener(this);
        urlInput = (EditText) findViewById(R.id.ev_url_enter);
        siteGrid = (GridView) findViewById(R.id.gv_url);
        browserButton = (ImageView) findViewById(R.id.iv_create_pass_browser);
        browserButton.setOnClickListener(this);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_container);
    }

    private void loadSites() {
        // The adapter uses this list directly, and a null list shows an empty grid because
        // getCount returns 0.
        List<SiteIcon> siteList = AppDataManager.getInstance().getPasswordListManager().getItems();
        siteAdapter = new SiteAdapter(this, siteList);
        siteGrid.setAdapter(siteAdapter);
        siteGrid.setOnItemClickListener(this);
        tipsHandler = new TipsHandler(this);
        // Message 1 shows the browser tip once the screen has been up for 1000 ms.
        tipsHandler.sendEmptyMessageDelayed(1, 1000);//延迟显示提示信息;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemId returns the position, so the id cast to int indexes the tapped site.
        SiteIcon site = siteAdapter.getSite((int) id);
        openEditPage(site.getIconUrl(), site.getSiteName(), site.getSiteUrl());

    }

    @Override
    public void onClick(View view) {
        // Queued before the switch, so every click, back included, hides the tip after 300 ms.
        tipsHandler.sendEmptyMessageDelayed(2, 300);// hide tips
        switch (view.getId()) {
        case R.id.iv_create_pass_browser:
            // The typed URL is stored as a pending account before LauncherActivity is
            // opened.
            UrlAccount account = new UrlAccount();
            account.setUrl(urlInput.getText().toString());
            UrlAccountHelper.setPendingAccount(account);
            Intent intent = new Intent(URLAccountEditActivity.this, LauncherActivity.class);
            
            StatisticsManager.getInstance().trackEvent("c000_browser_net", new String[] { });
            
            AppUtils.startActivitySafely(URLAccountEditActivity.this, intent);
            finish();
            break;
        case R.id.bt_back:
            finish();
            break;
        case R.id.bt_edit_ok:
            // Next passes an empty title, so the user must enter one on the edit screen before
            // save accepts the record.
            openEditPage("", "", urlInput.getText().toString());
            break;
        }
    }

    /**
     * Uses the add action, so EditPasswordActivity starts in add mode and prefills the title and
     * URL from the extras, with a source of 0. It then closes this screen.
     */
    private void openEditPage(String logoName, String name, String url) {
        Intent intent = new Intent(URLAccountEditActivity.this, EditPasswordActivity.class);
        intent.setAction("action_account_add");
        intent.putExtra("extra_key_title", name);
        intent.putExtra("extra_key_url", url);
        intent.putExtra("extra_from", 0); 
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(URLAccountEditActivity.this, intent);
        StatisticsManager.getInstance().trackEvent("pwd_site_page_succ",url);
        finish();
    }

    /**
     * Caches a grid cell's icon and title views and is stored as the cell view's tag.
     */
    public final class ViewHolder {
        public ImageView icon;
        public TextView title;
    }

    private class SiteAdapter extends BaseAdapter {

        private List<SiteIcon> sites;
        private LayoutInflater inflater;
        /**
         * Decoded once per adapter and shared by every cell that has no icon yet.
         */
        private BitmapDrawable defaultIcon;

        public SiteAdapter(Context context, List<SiteIcon> sites) {
            this.sites = sites;
            this.inflater = LayoutInflater.from(context);

            defaultIcon = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
                    R.drawable.url_account_url_net_icon_default));
        }

        @Override
        public int getCount() {
            return sites == null ? 0 : sites.size();
        }

        @Override
        public Object getItem(int position) {
            return getSite(position);
        }

        public SiteIcon getSite(int pos) {
            return sites.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.url_account_gridview_item, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The icon URL is compared with the URL the reused cell last showed. equals is called
            // on the site's URL, so that URL must be non-null.
            SiteIcon site = getSite(position);
            holder.title.setText(site.getSiteName());
            // a reused view shows the default icon until this site's icon is set
            String tag = (String) holder.icon.getTag();
            String url = site.getIconUrl();
            if (!url.equals(tag)) {
                holder.icon.setImageDrawable(defaultIcon);
            }
            // Records which icon URL this cell now shows, for the next time the view is reused.
            holder.icon.setTag(url);

            // A locally loaded icon is used first; otherwise ImageLoader loads the URL into the
            // cell.
            Bitmap bitmap = UrlIconHelper.loadUrlIcon(URLAccountEditActivity.this, url);
            if (bitmap != null) {
                holder.icon.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance().displayImage(url, holder.icon);
            }
            return convertView;
        }
    }
    private static final class TipsHandler extends Handler {

        /**
         * A weak reference, so queued messages do not keep the activity reachable; handleMessage
         * skips the work once it has been collected.
         */
        private WeakReference activityRef;
        private URLAccountTipsManager tips;
        public TipsHandler(URLAccountEditActivity activity) {
            activityRef = new WeakReference(activity);
            tips = new URLAccountTipsManager(activity, URLAccountTipsManager.TipsType.Browser);
        }

        @Override
        public void handleMessage(Message msg) {
            URLAccountEditActivity activity = (URLAccountEditActivity) activityRef.get();
            if (activity != null) {
                // Message 1 shows the tip and message 2 hides it; any other message is ignored.
                if (msg.what == 1) {
                    // The tip is shown only when isTipsPending returns true.
                    if (tips.isTipsPending()) {
                        // The tip is added to rootLayout and placed using the URL input's bottom
                        // from getInputBottom.
                        tips.show(activity.getResources().getString(R.string.tips_browser),
                                tips.createLayoutParams(activity.getInputBottom()), activity.rootLayout, 300);
                    }
                } else if (msg.what == 2) {
                    tips.hide();
                }
            }
        }

    }
}
