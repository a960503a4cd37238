/*
 * A form view for creating or editing a saved site login: username, password, URL, remark and site
 * name, with a site icon and a show/hide password toggle. It is filled either from a SiteIcon
 * picked as a site template (setIconBean) or from an existing UrlAccount (setBean). isEditing, set
 * by the caller, decides whether save() builds a new record or writes into the bound one. save()
 * checks the required fields, hands the record to UrlAccountHelper, clears the form and posts a
 * TokenMarker on the default EventBus. All child views are looked up in onFinishInflate, so the
 * fill, save and clear methods need inflation to have finished first.
 */
package com.jb.safebox.main.password.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jb.safebox.R;
import com.jb.safebox.TokenMarker;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.db.SiteIcon;
import com.jb.safebox.main.password.db.UrlAccount;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class URLAccountEditView extends RelativeLayout implements View.OnClickListener {
    private ImageView iconImage;
    EditText nameInput;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText urlInput;
    private EditText remarkInput;
    /**
     * Created with this view as its argument and attached to nameInput in onFinishInflate.
     */
    private TextWatcher nameWatcher = new SiteNameWatcher(this);

    private ImageView visibilityToggle;
    /**
     * Set from outside. False makes save() insert a fresh record; true makes it overwrite account,
     * which must then be non-null.
     */
    public boolean isEditing;
    private boolean passwordVisible;

    /**
     * Icon address stored on save. It is filled from the template or the bound account, and
     * clearForm resets it to null.
     */
    private String iconUrl;
    UrlAccount account;
    SiteIcon iconBean;

    /**
     * Used for toasts and string lookups. With the two-context constructor this is the second
     * argument, not the context the view was built with.
     */
    private Context context;

    public SiteIcon getIconBean() {
        return iconBean;
    }

    /**
     * A template replaces the name, URL and icon but leaves the username, password and remark as
     * typed, and it hides the password again. A null argument is stored and nothing on screen
     * changes.
     */
    public void setIconBean(SiteIcon iconBean) {
        this.iconBean = iconBean;
        if (this.iconBean != null) {
            nameInput.setText(this.iconBean.getSiteName());
            urlInput.setText(this.iconBean.getSiteUrl());
            iconUrl = this.iconBean.getIconUrl();
            passwordVisible = false;
            visibilityToggle.setImageResource(R.drawable.can_not_see_pwd);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            ImageLoader.getInstance().displayImage(this.iconBean.getIconUrl(), iconImage);
        }
    }

    public URLAccountEditView(Context context, Context context1) {
        super(context);
        this.context = context1;
    }

    public URLAccountEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconImage = (ImageView) findViewById(R.id.url_account_edit_img);
        nameInput = (EditText) findViewById(R.id.url_account_edit_name);
        nameInput.addTextChangedListener(nameWatcher);
        nameInput.setOnFocusChangeListener(new EditFocusListener(this));
        usernameInput = (EditText) findViewById(R.id.url_account_edit_un);
        passwordInput = (EditText) findViewById(R.id.url_account_edit_pwd);
        urlInput = (EditText) findViewById(R.id.url_account_edit_url);
        remarkInput = (EditText) findViewById(R.id.url_account_edit_remark);
        visibilityToggle = (ImageView) findViewById(R.id.url_account_edit_cansee);
        visibilityToggle.setOnClickListener(this);
        // The password starts hidden. Each fill and clear method repeats these three steps so the
        // toggle icon and the input type stay in step.
        passwordVisible = false;
        visibilityToggle.setImageResource(R.drawable.can_not_see_pwd);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void onClick(View view) {
        // Changing the input type moves the cursor, so both branches put it back at the end of the
        // text.
        if (view == visibilityToggle) {
            String content = passwordInput.getText().toString();
            if (!passwordVisible) {
                passwordVisible = true;
                visibilityToggle.setImageResource(R.drawable.can_see_pwd);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordInput.setSelection(content.length());
            } else {
                passwordVisible = false;
                visibilityToggle.setImageResource(R.drawable.can_not_see_pwd);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setSelection(content.length());
            }
        }
    }

    /**
     * bean must be non-null; its fields are read straight away. The URL field is filled from
     * getUrl(), which save() later compares against the typed URL.
     */
    public void setBean(UrlAccount bean) {
        account = bean;
        usernameInput.setText(account.getAccount());
        passwordInput.setText(account.getPassword());
        urlInput.setText(account.getUrl());
        remarkInput.setText(account.getMark());
        nameInput.setText(account.getName());
        iconUrl = account.getIcon();
        passwordVisible = false;
        visibilityToggle.setImageResource(R.drawable.can_not_see_pwd);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // An account with no stored icon falls back to the launcher image instead of handing an
        // empty address to the loader.
        if (iconUrl == null || iconUrl.isEmpty()) {
            iconImage.setImageResource(R.mipmap.ic_launcher);
        } else {
            ImageLoader.getInstance().displayImage(iconUrl, iconImage);
        }
    }

    /**
     * Fields are read as typed, without trimming, so a value of only spaces passes the empty
     * checks. The URL and remark may be empty. When a check fails, a toast names the field and
     * nothing is saved or cleared.
     */
    public void save() {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String url = urlInput.getText().toString();
        String remark = remarkInput.getText().toString();
        String siteName = nameInput.getText().toString();
        if (username.isEmpty()) {
            Toast.makeText(context, context.getResources().getString(R.string.url_account_user_name_str) + " " + context.getResources().getString(R.string.can_not_null_str), Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(context, context.getResources().getString(R.string.url_account_pwd_str) + " " + context.getResources().getString(R.string.can_not_null_str), Toast.LENGTH_SHORT).show();
            return;
        }
        if (siteName.isEmpty()) {
            Toast.makeText(context, context.getResources().getString(R.string.url_account_site_name_str) + " " + context.getResources().getString(R.string.can_not_null_str), Toast.LENGTH_SHORT).show();
            return;
        }
        // The current icon is only kept while the URL still matches the one it came with
        if (!isEditing) {
            UrlAccount addAccount = new UrlAccount();
            addAccount.setAccount(username);
            addAccount.setPassword(password);
            addAccount.setUrl(url);
            addAccount.setMark(remark);
            addAccount.setName(siteName);
            // The current time in milliseconds becomes the new record's key.
            addAccount.setKey(System.currentTimeMillis());
            // If the typed URL no longer equals the template's URL, the template icon is dropped.
            // The account check then applies, and if that also fails an empty icon is stored.
            if (iconBean != null && iconBean.getSiteUrl().equals(url)) {
                addAccount.setIcon(iconUrl);
            } else if (account != null && account.getUrl().equals(url) && iconUrl != null) {
                addAccount.setIcon(iconUrl);
            } else {
                addAccount.setIcon("");
            }
            UrlAccountHelper.saveOrUpdate(addAccount, isEditing);
        } else {
            account.setAccount(username);
            account.setPassword(password);
            // The icon is decided before setUrl below, so account.getUrl() here still returns the
            // stored URL that the typed one is compared with. If setUrl ran first, that comparison
            // would always match.
            if (iconBean != null && iconBean.getSiteUrl().equals(url)) {
                account.setIcon(iconUrl);
            } else if(account != null && account.getUrl().equals(url) && iconUrl != null) {
                account.setIcon(iconUrl);
            }else {
                account.setIcon("");
            }
            account.setUrl(url);
            account.setMark(remark);
            account.setName(siteName);
            UrlAccountHelper.saveOrUpdate(account, isEditing);
        }
        // Clearing happens only after a successful save, so a failed check keeps what the user
        // typed.
        clearForm();
        Toast.makeText(context, R.string.saved_str, Toast.LENGTH_SHORT).show();

        // Posted only after the record is handed to UrlAccountHelper. The event carries no data,
        // so subscribers learn only that a save completed.
        EventBus.getDefault().post(new TokenMarker());
    }

    /**
     * Resets every field and puts the launcher image back as the icon. account, iconBean and
     * isEditing are left as they were, so a later save still follows the previous mode.
     */
    public void clearForm() {
        usernameInput.setText("");
        passwordInput.setText("");
        urlInput.setText("");
        remarkInput.setText("");
        nameInput.setText("");
        iconUrl = null;
        passwordVisible = false;
        visibilityToggle.setImageResource(R.drawable.can_not_see_pwd);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        iconImage.setImageResource(R.mipmap.ic_launcher);
    }
}
