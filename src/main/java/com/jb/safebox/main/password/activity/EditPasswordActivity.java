/*
 * Lets the user add a new website login or edit a stored one. readIntent works out the mode and
 * any prefill from the intent. initViews fills the fields. save checks the input, writes the
 * record through UrlAccountHelper, and syncs it when a network and a signed-in account are
 * present. The URL is kept in two parts: the http or https prefix lives in the wrapper hint and
 * the rest in the text field, and buildFullUrl joins them again on save. Each change to the URL
 * field restarts a 1200 ms LogoRefresher, which calls loadLogo. readIntent must run before
 * initViews, because initViews reads editMode, accountType and the initial values.
 */
package com.jb.safebox.main.password.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.LauncherBaseActivity;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.main.password.PasswordSync;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.UrlIconHelper;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.main.password.teaching.UrlAccountTeaching;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.utils.CommonUtils;
import com.jb.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Implements TextWatcher only to watch the URL field; the first two callbacks are empty and
 * afterTextChanged schedules the logo refresh.
 */
public class EditPasswordActivity extends LauncherBaseActivity implements View.OnClickListener, TextWatcher {

    private EditText etUserName;
    private EditText etPassword;
    private EditText etTitle;
    private EditText etUrl;
    private EditText etRemarks;
    private ImageView passwordToggle;
    private TextInputLayout urlWrapper;
    /**
     * True only when the action is "action_account_edit" and the id matched a stored account; it
     * selects update instead of insert in save.
     */
    private boolean editMode;
    /**
     * The id from the extras; 0 means no stored record is looked up.
     */
    private long accountId;
    /**
     * The stored record being edited; it stays null when there is no id or no record matches it.
     */
    private UrlAccount account;
    private boolean passwordVisible;

    ImageView logoView;
    /**
     * The four initial values come from the extras and are used only in add mode.
     */
    private String initialTitle;
    private String initialUrl;
    private String initialUserName;
    private String initialPassword;
    /**
     * 0 means a plain entry. Any other value shows the delete button and drives the teaching and
     * statistics calls, which report it as accountType - 1.
     */
    private int accountType;
    private RelativeLayout rootContainer;
    private ScrollView scrollContainer;

    /**
     * A single shared instance, so afterTextChanged can cancel the pending refresh before posting
     * a new one.
     */
    private Runnable logoRunnable =new LogoRefresher(this);
    private int fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        // Must come before initViews, which branches on the fields set here.
        readIntent();
        initViews();
        hidePassword();
    }

    private void readIntent() {
        String action = getIntent().getAction();
        if (action != null && action.length() > 0 && action.equals("action_account_edit")) {
            editMode = true;
        } else {
            editMode = false;
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initialTitle = extras.getString("extra_key_title");
            initialUrl = extras.getString("extra_key_url");
            accountId = extras.getLong("extra_key_id", 0);
            initialUserName = extras.getString("EXTRA_KEY_NAME");
            initialPassword = extras.getString("EXTRA_KEY_PASS");
            // An id of 0 skips the lookup and leaves account null.
            if (accountId != 0) {
                findAccount(accountId);
            }
            accountType = extras.getInt("extra_key_account_type", 0);
            fromSource = extras.getInt("extra_from", 0);
        } else {
            fromSource = 0;
        }
        // An edit action whose id matches no stored account falls back to add mode, so save
        // creates a new record instead of writing through a null account.
        editMode = editMode && account != null;
    }

    /**
     * Only resets the flag that changePasswordVisible reads to pick the next state.
     */
    private void hidePassword() {
        passwordVisible = false;
    }

    /**
     * Scans the full account list linearly and keeps the first id match; if nothing matches,
     * account is left unchanged.
     */
    private void findAccount(long accountId) {
        for (UrlAccount item : UrlAccountHelper.getAccounts()) {
            if (item.getId() == accountId) {
                account = item;
                break;
            }
        }
    }

    private void fillFromAccount() {
        if (account != null) {
            if (account.getUrl() != null && account.getUrl().length() > 0) {
                String scheme = extractScheme(account.getUrl());
                String url = stripScheme(account.getUrl());
                if (scheme != null) {
                    urlWrapper.setHint(scheme);
                }
                etUrl.setText(url);
            }
            etTitle.setText(account.getName());
            etPassword.setText(account.getPassword());
            etRemarks.setText(account.getMark());
            etUserName.setText(account.getAccount());
        }
    }

    private void initViews() {
        ToolbarView toolBarView = (ToolbarView) findViewById(R.id.tool_bar_view);
        toolBarView.setBtBack(this);
        toolBarView.setTitle(R.string.url_account_edit_toolbar_title);
        TextView okBtn = (TextView) toolBarView.findViewById(R.id.bt_edit_ok);
        okBtn.setVisibility(View.VISIBLE);
        okBtn.setText(R.string.login_finish);
        okBtn.setOnClickListener(this);
        // The delete button exists only for typed entries and reuses the toolbar's bt_new_folder
        // view with a delete image and a 10 dp right margin.
        if (accountType != 0) {
            ImageView deleteBtn = (ImageView) toolBarView.findViewById(R.id.bt_new_folder);
            deleteBtn.setImageResource(R.drawable.edit_pwd_delete);
            deleteBtn.setOnClickListener(this);
            deleteBtn.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) deleteBtn.getLayoutParams();
            params.rightMargin = CommonUtils.dpToPxInt(10);
        }
        rootContainer = (RelativeLayout) findViewById(R.id.edt_edit_root_container);
        // On KitKat and later, a negative top margin equal to the status bar height shifts the
        // root container up under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = NetworkUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootContainer.getLayoutParams();
            lp.topMargin = -statusBarHeight;
            rootContainer.setLayoutParams(lp);
        }
        urlWrapper = (TextInputLayout) findViewById(R.id.edt_edit_pass_wrapper_pass);
        scrollContainer = (ScrollView) findViewById(R.id.edt_edit_scroll_container);
        passwordToggle = (ImageView) findViewById(R.id.iv_password_toggle);
        logoView = (ImageView) findViewById(R.id.iv_edit_pass_logo);
        etUserName = (EditText) findViewById(R.id.edt_edit_pass_user_name);
        etPassword = (EditText) findViewById(R.id.edt_edit_password);
        etTitle = (EditText) findViewById(R.id.edt_edit_pass_title);
        etUrl = (EditText) findViewById(R.id.edt_edit_pass_url);
        etRemarks = (EditText) findViewById(R.id.edt_edit_pass_remarks);

        // The "UML" extra is set before the listener is attached. In add mode a non-blank
        // initialUrl replaces it; in edit mode a non-empty stored URL replaces it.
        String uml = getIntent().getStringExtra("UML");
        etUrl.setText(uml);

        passwordToggle.setOnClickListener(this);
        // The listener is attached before the prefill below, so those setText calls also schedule
        // a delayed logo refresh on top of the direct loadLogo at the end.
        etUrl.addTextChangedListener(this);
        if (!editMode) {
            if (initialTitle != null) {
                etTitle.setText(initialTitle);
            }
            if (initialUrl != null && initialUrl.trim().length() > 0) {
                String url = stripScheme(initialUrl);
                String scheme = extractScheme(initialUrl);
                etUrl.setText(url);
                if(scheme!=null){
                    urlWrapper.setHint(scheme);
                }
            }
            if (initialUserName != null) {
                etUserName.setText(initialUserName);
            }
            if (initialPassword != null) {
                etPassword.setText(initialPassword);
            }
        } else {
            fillFromAccount();
        }

        // Shows the logo for the prefilled URL at once, without waiting for the delayed refresh.
        loadLogo(logoView);
    }

    private String stripScheme(String fullUrl) {
        final String[] Schemes = { "http://", "https://" };
        for (String s : Schemes) {
            if (fullUrl.startsWith(s)) {
                fullUrl = fullUrl.substring(s.length(), fullUrl.length());
                break;
            }
        }
        return fullUrl;
    }

    private String extractScheme(String fullUrl) {
        if (fullUrl == null || fullUrl.length() == 0) {
            return null;
        }
        final String[] Schemes = { "http://", "https://" };
        for (String s : Schemes) {
            if (fullUrl.startsWith(s)) {
                return s;
            }
        }
        return null;
    }

    /**
     * An empty field passes null to getIconNameForUrl. A locally loaded icon is used first; otherwise
     * ImageLoader fetches it by name. An empty icon name shows the default icon.
     */
    void loadLogo(ImageView logoView) {
        Editable url = etUrl.getText();
        String rawUrl = TextUtils.isEmpty(url) ? null : url.toString();
        String iconName = UrlIconHelper.getIconNameForUrl(rawUrl);
        if (!TextUtils.isEmpty(iconName)) {
            Bitmap bitmap = UrlIconHelper.loadUrlIcon(LauncherApplication.getInstance(), iconName);
            if (bitmap != null) {
                logoView.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance().displayImage(iconName, logoView);
            }
        } else {
            logoView.setImageResource(R.drawable.url_account_url_net_icon_default);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_password_toggle:
            changePasswordVisible();
            break;

        case R.id.bt_back:
            finish();
            break;

        // Delete only tracks the event, marks the teaching step done and closes the screen; no
        // storage call is made here.
        case R.id.bt_new_folder://delete action;
            StatisticsManager.getInstance().trackEvent("c000_exa_pass_delete", new String[] {
                    "", "", String.valueOf(accountType - 1) });
            markTeachingDone();
            finish();
            break;

        case R.id.bt_edit_ok:
            // On a validation failure save has already shown a toast, and the screen stays open.
            if (save()) {
                reportAdded();
                finish();
                EventBus.getDefault().post(new EventMessages.LogoutEvent());
            }
            break;

        default:
            break;

        }
    }

    /**
     * Does nothing for accountType 0. Otherwise it marks the teaching step done and tracks the
     * type minus one; for example, type 3 is reported as "2".
     */
    private void reportAdded() {
        if (accountType != 0) {
            markTeachingDone();
            StatisticsManager.getInstance().trackEvent("c000_exa_pass_added", new String[] {
                    "", "", String.valueOf(accountType - 1) });
        }
    }

    private void markTeachingDone() {
        UrlAccountTeaching.markStepFinished(accountType);
        // Posted after the step is marked, so subscribers that reload see the updated teaching
        // state.
        EventBus.getDefault().post(new EventMessages.ReloadEvent());
    }

    private void changePasswordVisible() {
        if (passwordVisible) {
            // Each branch calls setSelection after changing the input type, which puts the cursor
            // back at the end of the password.
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordToggle.setImageResource(R.drawable.can_not_see_pwd);
            etPassword.setSelection(etPassword.getText().length());
            passwordVisible = false;
        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
            passwordToggle.setImageResource(R.drawable.can_see_pwd);
            etPassword.setSelection(etPassword.getText().length());
            passwordVisible = true;
        }
    }

    private String buildFullUrl(String urlPart) {
        String scheme =urlWrapper.getHint().toString();
        if (urlPart != null && urlPart.trim().length() > 0
                && !urlPart.trim().startsWith("https://") && !urlPart.trim().startsWith("http://")) {
            urlPart = scheme + urlPart.trim();
        } else {
            urlPart = urlPart.trim();
        }
        return urlPart;
    }

    public boolean save() {
        String account = etUserName.getText().toString();
        String pswd = etPassword.getText().toString();
        String url = buildFullUrl(etUrl.getText().toString());
        String mark = etRemarks.getText().toString();
        String name = etTitle.getText().toString();
        // User name, password and title are checked in that order, and the first empty one shows a
        // toast and returns false. isEmpty does not trim, so a value of only spaces passes.
        if (account.isEmpty()) {
            Toast.makeText(EditPasswordActivity.this,
                    getResources().getString(R.string.url_account_user_name_str) + " " + getResources().getString(R.string.can_not_null_str), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (pswd.isEmpty()) {
            Toast.makeText(EditPasswordActivity.this, getResources().getString(R.string.url_account_pwd_str) + " " + getResources().getString(R.string.can_not_null_str),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (name.isEmpty()) {
            Toast.makeText(EditPasswordActivity.this,
                    getResources().getString(R.string.url_account_site_name_str) + " " + getResources().getString(R.string.can_not_null_str), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!editMode) {
            // In add mode a new record starts at sync state 0 and update time 0, with the current
            // time in milliseconds as its key.
            final UrlAccount info = new UrlAccount();

            info.setAccount(account);
            info.setPassword(pswd);
            info.setUrl(url);
            info.setMark(mark);
            info.setName(name);
            // New records start at sync status 0 with update time 0 and the creation time as their key.
            info.setUpdateState(0);
            info.setUpdateTime(0L);
            info.setKey(System.currentTimeMillis());
            UrlAccountHelper.saveOrUpdate(info, editMode);
            // Sync is attempted only with a network and a signed-in account; otherwise only the
            // local save happens.
            if (NetworkUtils.isNetworkAvailable(this)) {
                if (AccountManager2.currentAccount() != null) {
                    PasswordSync.syncBean(info);
                }
            }
            // The success event with fromSource is tracked only for new records.
            StatisticsManager.getInstance().trackEvent("pwd_succ", new String[] {
                    null, null, String.valueOf(fromSource) });
        } else {
            this.account.setAccount(account);
            this.account.setPassword(pswd);
            this.account.setUrl(url);
            this.account.setMark(mark);
            this.account.setName(name);
            // An edited record in state 1 moves to 2; every other state is left unchanged.
            if (this.account.getUpdateState() == 1) {
                this.account.setUpdateState(2);

            }
            UrlAccountHelper.saveOrUpdate(this.account, editMode);
            if (NetworkUtils.isNetworkAvailable(this)) {
                if (AccountManager2.currentAccount() != null) {
                    PasswordSync.syncBean(this.account);
                }
            }
        }
        // The saved toast and StopEvent follow every successful save, in both add and edit mode.
        Toast.makeText(EditPasswordActivity.this, R.string.saved_str, Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post(new EventMessages.StopEvent());
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Debounces typing. Each edit cancels the pending refresh and posts a new one 1200 ms
        // later, so "abc" typed quickly gives one loadLogo call 1200 ms after the last key.
        LauncherApplication.removeCallbacks(logoRunnable);
        LauncherApplication.postDelayed(logoRunnable,1200);
    }
}
