/*
 * Shows the saved URL accounts that match a page url as a vertical list, or an empty-state tip
 * when none match. The list view gets its layout manager and spacing decoration in
 * onFinishInflate, so show only works after inflation. Each show reads the url from callback.data,
 * ranks every stored account with findMatches, and binds a fresh MatchPanelAdapter whose item
 * listener refers back to this layer. A touch-down anywhere, back, or home hides the layer through
 * ViewLayerManager.
 */
package com.jb.safebox.main.password.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jb.safebox.LauncherActivityView;
import com.jb.safebox.R;
import com.jb.safebox.main.password.MatchPanelAdapter;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.utils.text.TextNormalizer;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewLayerManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class URLAccountAutoFillLayer extends LinearLayout implements Layer {

    private MatchPanelAdapter matchAdapter;

    private RecyclerView matchRecyclerView;

    /**
     * Created with the view and added once in onFinishInflate, so repeated show calls never stack
     * extra spacing.
     */
    private RecyclerView.ItemDecoration spacingDecoration = new AccountSpacingDecoration(this);

    public URLAccountAutoFillLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        matchRecyclerView = (RecyclerView) findViewById(R.id.match_panel_recyclerView);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        matchRecyclerView.setLayoutManager(lm);
        matchRecyclerView.addItemDecoration(spacingDecoration);
    }

    @Override public void show(LayerAnimationCallback callback) {
        // callback.data must hold the url String; any other type throws ClassCastException here.
        String url = (String) callback.data;
        List<UrlAccount> data = UrlAccountHelper.getAccounts();
        List<UrlAccount> matches = findMatches(url, data);
        // A new adapter is built on every show, so the list reflects the accounts read just above.
        matchAdapter = new MatchPanelAdapter(getContext(), matches);
        matchAdapter.setOnItemListener(new AccountActionListener(this));
        matchRecyclerView.setAdapter(matchAdapter);
        // Exactly one of the tip and the list container is visible: zero matches shows the tip and
        // hides the list.
        boolean isEmpty = matches.size() == 0;
        findViewById(R.id.empty_tips).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        findViewById(R.id.match_panel_container).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        boolean rtn = super.onTouchEvent(event);
        // Every down event hides the layer, wherever it lands.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_auto_fill);
            int panelTop = findViewById(R.id.match_panel_container).getTop();
            int emptyTipsTop = findViewById(R.id.empty_tips).getTop();
            // The super result is kept unless the touch lies above the top of the list container
            // or of the empty tip, in which case the down event is reported as consumed.
            if (event.getY() < panelTop || event.getY() < emptyTipsTop) {
                rtn = true;
            }
        }
        return rtn;
    }

    @Override public boolean hide(LayerAnimationCallback callback) {
        return true;
    }

    /**
     * Back and home both hide the layer and report the key as handled; menu is reported as handled
     * with no action.
     */
    @Override public boolean onBackPressed() {
        ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_auto_fill);
        return true;
    }

    @Override public boolean onHomePressed() {
        ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_auto_fill);
        return true;
    }

    @Override public boolean onMenuPressed() {
        return true;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LauncherActivityView.applyStatusBarOffset(this, -1);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Exact url matches come first, then same host, then hosts containing the site's domain name.
    private List<UrlAccount> findMatches(String url, List<UrlAccount> data) {
        List<UrlAccount> matches = new ArrayList<UrlAccount>();
        List<UrlAccount> exactMatches = new ArrayList<UrlAccount>();
        List<UrlAccount> hostMatches = new ArrayList<UrlAccount>();
        List<UrlAccount> urlContainMatches = new ArrayList<UrlAccount>();
        UrlAccount account;
        // An empty domain name makes every tier guard fail, so nothing matches.
        String domainName = TextNormalizer.getDomainName(url);
        String host = TextNormalizer.getHost(url);
        for (Iterator<UrlAccount> iterator = data.iterator(); iterator.hasNext(); ) {
            account = iterator.next();
            // Each account lands in at most one tier because the first check that holds wins, so
            // an exact url match is never also listed as a host match. Within a tier, accounts
            // keep their order in data: for data [A host match, B exact, C contains], the result
            // is [B, A, C].
            String accountHost = TextNormalizer.getHost(account.getUrl());

            if (account.getUrl().equals(url) && !domainName.equals("")) {
                exactMatches.add(account);
            } else if (accountHost.equals(host) && !domainName.equals("")) {
                hostMatches.add(account);
            } else if (accountHost.contains(domainName) && !domainName.equals("")) {
                urlContainMatches.add(account);
            }
        }
        matches.addAll(exactMatches);
        matches.addAll(hostMatches);
        matches.addAll(urlContainMatches);
        return matches;
    }
}
