/*
 * A browser-style layer for saved web accounts. It takes a UrlAccount from the show callback, puts
 * its URL in the title field and loads it in the web view, and lets the user search accounts by
 * typing in that field. Match results come in as ListLoadedEvent over EventBus and fill either the
 * match list or a no-match panel that offers a Google search. The key, add and copy controls work
 * with the auto-fill layer through PasswordChangedEvent and PasswordEvent. show must run before
 * any other handler, because it finds the views and builds the state they use.
 */
package com.jb.safebox.main.password.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherActivityView;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.main.password.URLAccountTipsManager;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.main.password.UrlAccountViews.MatchListAdapter;
import com.jb.safebox.main.password.UrlAccountViews.SearchHandler;
import com.jb.safebox.main.password.UrlAccountViews.SearchTask;
import com.jb.safebox.main.password.UrlAccountViews.SearchTextWatcher;
import com.jb.safebox.main.password.webview.ZeroPlusWebView;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.CommonUtils;
import com.jb.utils.KeyboardUtils;
import com.jb.utils.TaskRunner;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewLayerManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class URLAccountLayer extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, Layer {
    /**
     * Built in initState. When tips are pending, onFocusChange posts message 101 to it with a 300
     * ms delay each time the URL field loses focus.
     */
    private SearchHandler delayMatchHandler;
    /**
     * Starts from tipsManager.isTipsPending() and is cleared by showKeyTips, so later focus losses
     * post no more delayed messages.
     */
    private boolean showTips;
    // true until an item is picked from the match list
    private boolean isInitial;
    private TextView copyPasswordText;
    private TextView copyUsernameText;
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    private ImageView clearUrlButton;
    private ImageView backButton;
    private ImageView keyButton;
    private ImageView addButton;
    private TextView resetUrlText;
    public EditText urlEditText;
    private AppCompatTextView listTitle;
    private LinearLayout listLayer;
    private LinearLayout noMatchLayer;
    private ListView matchListView;
    private TextView searchByGoogleText;
    private LinearLayout searchContainer;
    /**
     * The account now on show: it comes from the show data and is replaced on an item pick, but
     * not by a Google search or an IME Go load.
     */
    private UrlAccount bean;
    /**
     * Loaded once in initState; only its size is used here, for the non-VIP limit on the add
     * button.
     */
    private List<UrlAccount> savedAccounts;
    /**
     * The adapter is given this list itself, so showMatches refills it in place instead of
     * replacing it.
     */
    private List<UrlAccount> matchItems;
    private MatchListAdapter matchAdapter;
    private InputMethodManager inputMethodManager;
    /**
     * The field text right after binding: the opened account's URL, or "" when there is none.
     */
    public String originalUrl;
    private View copyLine;
    private ZeroPlusWebView webView;
    /**
     * Public flag, set true in initState and set false just before this layer changes the URL text
     * itself (reset, item pick).
     */
    public boolean matchOnTextChange;
    private URLAccountTipsManager tipsManager;

    public URLAccountLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment; hide and onDetachedFromWindow both unregister.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void show(LayerAnimationCallback animationCallback) {
        // Null data is allowed and gives an empty field with a hint, and focus goes to the field.
        bean = (UrlAccount) animationCallback.data;
        // The order matters: bindViews wires the listeners, initState creates the objects those
        // listeners use, and setupList needs both the adapter and the web view.
        bindViews();
        initState();
        setupList();
    }

    private void bindViews() {
        webView = findViewById(R.id.url_account_webview);
        copyPasswordText = findViewById(R.id.url_account_layer_copy_line_pwd);
        copyPasswordText.setOnClickListener(this);
        copyUsernameText = findViewById(R.id.url_account_layer_copy_line_un);
        copyUsernameText.setOnClickListener(this);
        urlEditText = findViewById(R.id.url_account_layer_title_et);
        String url = null;
        if (bean != null) {
            url = bean.getUrl();
        }

        // With no URL the field shows a hint and, further down, takes focus so the user can type
        // one; with a URL the list is hidden and the page loads directly.
        if (url == null || url.length() == 0) {
            urlEditText.setHint(R.string.url_account_layer_enter_url);
        } else {
            urlEditText.setText(url);
        }

        listTitle = findViewById(R.id.url_account_list_title);
        listLayer = findViewById(R.id.url_account_layer_list);
        originalUrl = urlEditText.getText().toString();
        urlEditText.setOnFocusChangeListener(this);
        urlEditText.setOnEditorActionListener(this);
        // The watcher is added after setText, so filling in the initial URL does not reach it.
        urlEditText.addTextChangedListener(new SearchTextWatcher(this));
        backButton = findViewById(R.id.url_account_layer_title_back);
        backButton.setOnClickListener(this);
        keyButton = findViewById(R.id.url_account_layer_title_key);
        keyButton.setOnClickListener(this);
        copyLine = findViewById(R.id.url_account_layer_copy_line);
        // Stays hidden until a PasswordChangedEvent makes it visible.
        copyLine.setVisibility(View.INVISIBLE);
        clearUrlButton = findViewById(R.id.url_account_layer_clear_url_text);
        clearUrlButton.setOnClickListener(this);
        resetUrlText = findViewById(R.id.url_account_layer_reset_url_text);
        resetUrlText.setOnClickListener(this);
        addButton = findViewById(R.id.url_account_layer_add_item);
        addButton.setOnClickListener(this);
        noMatchLayer = findViewById(R.id.url_account_layer_no_match_layer);
        matchListView = findViewById(R.id.url_account_layer_match_items);
        matchListView.setOnItemClickListener(this);
        matchListView.setOnScrollListener(this);
        searchByGoogleText = findViewById(R.id.url_account_layer_search_by_google_text);
        searchContainer = findViewById(R.id.url_account_layer_search_container);
        searchContainer.setOnClickListener(this);

        // requestFocus can fire onFocusChange before initState has run, which is why that handler
        // checks tipsManager for null.
        if (bean == null || bean.getUrl() == null || bean.getUrl().length() == 0) {
            urlEditText.requestFocus();
        } else {
            listLayer.setVisibility(View.GONE);
        }
    }

    private void initState() {
        matchOnTextChange = true;
        tipsManager = new URLAccountTipsManager(getContext(), URLAccountTipsManager.TipsType.KeyAndAdd);
        showTips = tipsManager.isTipsPending();
        matchItems = new ArrayList<>();
        matchAdapter = new MatchListAdapter(getContext(), matchItems);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Taken from the application context rather than this view's context.
        clipboardManager = (ClipboardManager) LauncherApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        savedAccounts = UrlAccountHelper.getAccounts();
        // Events are taken while the layer is attached (onAttachedToWindow registers).
        delayMatchHandler = new SearchHandler(this);
        isInitial = true;
    }

    private void setupList() {
        matchListView.setAdapter(matchAdapter);
        if (bean != null) {
            // The account is bound before loading, so the web view has it for the page it loads.
            webView.setBean(bean);
            webView.loadUrl(bean.getUrl());
        }
    }

    /**
     * Hides the keyboard, destroys the web view and stops events, then returns true.
     */
    @Override
    public boolean hide(LayerAnimationCallback animationCallback) {
        KeyboardUtils.setSoftInputVisible(this, false);
        webView.destroy();
        EventBus.getDefault().unregister(this);
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // The list and the no-match panel are closed first, but only after an item was picked and
        // the current account has a URL. Example: opened with "a.com" and nothing picked, so
        // isInitial is true and back goes straight to the web view.
        if (listLayer.getVisibility() == VISIBLE && !isInitial && bean != null && bean.getUrl() != null && bean.getUrl().length() > 0) {
            listLayer.setVisibility(GONE);
            return true;
        }
        if (noMatchLayer.getVisibility() == VISIBLE && !isInitial && bean != null && bean.getUrl() != null && bean.getUrl().length() > 0) {
            noMatchLayer.setVisibility(GONE);
            return true;
        }
        // If the web view does not take the back press itself, the whole layer is hidden; true is
        // returned in every case, so back never passes on.
        if (!webView.backEvent()) {
            ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_webview);
        }
        return true;
    }

    @Override
    public boolean onHomePressed() {
        ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_webview);
        return true;
    }

    @Override
    public boolean onMenuPressed() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Any click hides a showing tip. Every control except the clear button also drops focus
        // from the field, which runs onFocusChange(false) and brings back the add and key buttons.
        tipsManager.hide();
        if (view != clearUrlButton) {
            if (view == resetUrlText) {//reset url
                // Set before clearFocus, so the text put back by the focus-loss handler and by the
                // reset below is changed with matching off.
                matchOnTextChange = false;
            }
            urlEditText.clearFocus();
            hideKeyboard();
            this.webView.clearFocus();
        }


        if (view == copyPasswordText) {
            if (bean != null) {
                // The text comes from the tag set by onEventCopyPanelVisible; the toast and the
                // tracking run even when bean is null and nothing was copied.
                clipData = ClipData.newPlainText("text", (String) copyPasswordText.getTag());
                clipboardManager.setPrimaryClip(clipData);
            }
            Toast.makeText(LauncherApplication.getInstance(), R.string.copied_str, Toast.LENGTH_SHORT).show();
            StatisticsManager.getInstance().trackEvent("pwd_login_copypwd_cli");
        } else if (view == copyUsernameText) {
            if (bean != null) {
                clipData = ClipData.newPlainText("text", (String) copyUsernameText.getTag());
                clipboardManager.setPrimaryClip(clipData);
            }
            Toast.makeText(LauncherApplication.getInstance(), R.string.copied_str, Toast.LENGTH_SHORT).show();
            StatisticsManager.getInstance().trackEvent("pwd_login_copyname_cli");
        } else if (view == backButton) {//back event
            ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_webview);
            ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_auto_fill);
        } else if (view == clearUrlButton) {// clear url
            urlEditText.setText("");
        } else if (view == resetUrlText) {
            matchOnTextChange = false;
            if (bean != null) {
                urlEditText.setText(bean.getUrl());
            }
        } else if (view == searchContainer) {
            UrlAccount googleBean = new UrlAccount();
            // The typed text is URL-encoded into the query, e.g. "a b" becomes "a%20b".
            googleBean.setUrl("www.google.com/search?q=" + Uri.encode(searchByGoogleText.getText().toString()));
            googleBean.setId(0L);
            webView.setBean(googleBean);
            webView.loadUrl(googleBean.getUrl());
            noMatchLayer.setVisibility(View.GONE);
        } else if (view == addButton) {
            tipsManager.hideAndMarkFinished();
            // A non-VIP user with 10 or more saved accounts gets IndexEvent(0) posted instead of a
            // save; the count is the list loaded in initState.
            if (!VipManager.getInstance(LauncherApplication.getInstance()).isVip() && savedAccounts.size() >= 10) {
                EventBus.getDefault().post(new EventMessages.IndexEvent(0));
            } else {
                webView.doSaveInputInfos();
                StatisticsManager.getInstance().trackEvent("c000_browser_addh");
            }
        } else if (view == keyButton) {// show auto fill layer

            // This layer also receives the event it posts, so a visible copy line is hidden and
            // the key button goes back to full alpha; the copy tags stay, since the password is
            // null.
            if (copyLine.getVisibility() == VISIBLE) {
                EventBus.getDefault().post(
                        new EventMessages.PasswordChangedEvent(null, false));
            }
            tipsManager.hideAndMarkFinished();
            // Toggles the auto-fill layer, passing the web view's current URL, or "" when it has
            // none.
            if (ViewLayerManager.getInstance().isVisible(
                    R.id.layer_url_account_auto_fill)) {
                ViewLayerManager.getInstance().hideLayer(
                        R.id.layer_url_account_auto_fill);
            } else {
                LayerAnimationCallback callback = new LayerAnimationCallback();
                if (webView.getCurrentUrl() == null) {
                    callback.data = "";
                } else {
                    callback.data = webView.getCurrentUrl();
                }
                ViewLayerManager.getInstance().showLayerWith(R.id.layer_url_account_auto_fill, callback);

            }
            StatisticsManager.getInstance().trackEvent("c000_browser_write");
        }

    }

    /**
     * Shows or hides both panels together; onEventPasswordMatched later keeps only one of them.
     */
    private void setListVisible(boolean visible) {
        if (visible) {
            listLayer.setVisibility(VISIBLE);
            noMatchLayer.setVisibility(VISIBLE);
        } else {
            listLayer.setVisibility(GONE);
            noMatchLayer.setVisibility(GONE);
        }
    }

    /**
     * top is the add button's bottom edge measured from this layer, given that its parent sits
     * right inside it; e.g. a parent top of 24 and a button bottom of 56 give 80.
     */
    public void showKeyTips() {
        int top = ((View) addButton.getParent()).getTop()
                + addButton.getBottom();
        tipsManager.show(getResources().getString(R.string.key_and_add_tips),
                tipsManager.createLayoutParams(top), this, 300);
        showTips = false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // tipsManager can still be null here when bindViews requests focus during show.
        if (tipsManager != null) {
            tipsManager.hide();
        }
        if (view == urlEditText) {
            if (hasFocus) {
                urlEditText.setBackgroundResource(R.drawable.edit_text_bkg_whit);

                urlEditText.setTextColor(getResources().getColor(android.R.color.black));
                // Each focus gain searches the current text right away; selectAll makes typing
                // replace the URL.
                startMatch(urlEditText.getText().toString());
                urlEditText.selectAll();
                clearUrlButton.setVisibility(VISIBLE);
                resetUrlText.setVisibility(VISIBLE);
                addButton.setVisibility(GONE);
                keyButton.setVisibility(GONE);
                listLayer.setVisibility(VISIBLE);
                // The right padding grows to 40 dp while the clear button shows; focus loss sets
                // it back to match the left padding.
                urlEditText.setPadding(urlEditText.getPaddingLeft(), urlEditText.getPaddingTop(),
                        CommonUtils.dpToPxInt(40), urlEditText.getPaddingBottom());
            } else {
                if (showTips) {
                    delayMatchHandler.sendEmptyMessageDelayed(101, 300);
                }
                urlEditText.setBackgroundResource(R.drawable.edit_text_bg_w);

                urlEditText.setTextColor(getResources().getColor(android.R.color.white));
                clearUrlButton.setVisibility(GONE);
                resetUrlText.setVisibility(GONE);
                addButton.setVisibility(VISIBLE);
                keyButton.setVisibility(VISIBLE);
                // An empty field on blur is filled again with the current account's URL.
                if (urlEditText.getText().length() == 0 && bean != null) {
                    urlEditText.setText(bean.getUrl());
                }
                // On blur, the panels are closed only after a pick, when the account has a URL.
                if (!isInitial && bean != null) {
                    if (bean.getUrl() != null && bean.getUrl().length() > 0) {
                        setListVisible(false);
                    }
                }
                urlEditText.setPadding(urlEditText.getPaddingLeft(), urlEditText.getPaddingTop(),
                        urlEditText.getPaddingLeft(), urlEditText.getPaddingBottom());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAutoFillInfo(EventMessages.PasswordEvent event) {
        // Fills the account and password from the auto-fill layer into the loaded page.
        webView.doAutoFillInfos(event.password.getAccount(),
                event.password.getPassword());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCopyPanelVisible(
            EventMessages.PasswordChangedEvent event) {
        // Also dims the key button to 0.5 alpha while the copy line shows.
        copyLine.setVisibility(event.copyPanelVisible ? VISIBLE : GONE);
        keyButton.setAlpha(event.copyPanelVisible ? 0.5f : 1.0f);
        // A null password keeps the old tags, so the copy buttons still copy the last values.
        if (event.password != null) {
            copyUsernameText.setTag(event.password.getAccount());
            copyPasswordText.setTag(event.password.getPassword());

        }
    }

    public void startMatch(String url) {
        // Runs the search through TaskRunner with the given text.
        TaskRunner.execute(new SearchTask(url));
    }

    public Handler getDelayMatchHandler() {
        return delayMatchHandler;
    }

    private void hideKeyboard() {
        // Does nothing when no input method is active; it uses the application window token, not
        // this view's token.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPasswordMatched(EventMessages.ListLoadedEvent event) {
        // Non-empty results show the list, with its title only when they come from the rule list.
        // Empty results show the no-match panel, offering a Google search of the typed text.
        if (event.items.size() > 0) {
            noMatchLayer.setVisibility(GONE);
            listLayer.setVisibility(VISIBLE);
            if (event.fromRuleList) {
                listTitle.setVisibility(VISIBLE);
            } else {
                listTitle.setVisibility(GONE);
            }

            showMatches(event.items);
        } else {
            searchByGoogleText.setText(urlEditText.getText().toString());
            noMatchLayer.setVisibility(VISIBLE);
            listLayer.setVisibility(GONE);
        }

    }

    private void showMatches(List<UrlAccount> match) {
        // Copies into the list the adapter holds, then notifies it so the rows redraw.
        matchItems.clear();
        for (UrlAccount item : match) {
            matchItems.add(item);
        }
        matchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
        isInitial = false;
        urlEditText.clearFocus();
        // Matching is turned off before the field is touched, so filling it below starts no
        // search.
        matchOnTextChange = false;
        hideKeyboard();
        listLayer.setVisibility(GONE);
        UrlAccount item = matchItems.get(position);
        // An id of 0 marks an entry, like the Google search one, that is only loaded and not
        // bound to the web view as its account.
        if (item.getId() != 0) {
            webView.setBean(item);
        }
        webView.loadUrl(item.getUrl());
        // The field is filled only when it is empty; otherwise the typed text stays.
        if (urlEditText.getText().length() == 0) {
            matchOnTextChange = false;
            urlEditText.setText(item.getUrl());
        }
        bean = item;

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean response = false;

        // Only the Go action is consumed; other IME actions return false and get the default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            // A fresh account with id 0 is bound, but this.bean is left unchanged, so
            // reset still goes back to the opened account.
            UrlAccount newBean = new UrlAccount();
            newBean.setUrl(urlEditText.getText().toString());
            webView.setBean(newBean);
            webView.loadUrl(newBean.getUrl());

            setListVisible(false);
            response = true;
        }

        return response;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                break;

            // Only a touch-driven scroll hides the keyboard; idle and fling states do nothing.
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                hideKeyboard();
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The status bar offset is applied to the title bar on each measure pass, before the
        // layout is measured.
        View titleBar = findViewById(R.id.url_account_layer_title_bar);
        int defaultHeight = getResources().getDimensionPixelSize(R.dimen.url_account_layer_title_bar_height);
        LauncherActivityView.applyStatusBarOffset(titleBar, defaultHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
