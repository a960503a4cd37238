/*
 * Shows one saved account in a drawer panel, with its icon, login id, and password, masked or
 * plain, plus actions to open the site, edit, copy the id or password, and delete. show expects
 * callback.data to be an Object[] whose first element is the UrlAccount and whose second is the
 * Integer passed to the badge bitmap. It looks up every view, binds this as the click listener,
 * and slides the panel in. onClick dispatches on which cached view was tapped, and hide slides the
 * panel out and fades the background, handing this to FadeOutAnimationListener.
 */
package com.jb.safebox.main.password.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.EventMessages;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.UrlIconHelper;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.settings.SettingsPreferences;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.utils.BitmapUtils;
import com.jb.utils.LogUtil;
import com.jb.utils.view.ViewAnimations;
import com.jb.utils.view.ViewLayerManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class URLAccountInfoLayer extends DrawerLayout
        implements
            View.OnClickListener,
            com.jb.utils.view.Layer {
    /**
     * Set by show and read by onClick; listeners are only registered in show, so a click always
     * sees the current account.
     */
    UrlAccount account;
    /**
     * Number of characters in the password, so the mask has the same length: a four-character
     * password shows as four asterisks.
     */
    private int pwdLength;
    private RelativeLayout backgroundLayout;
    private LinearLayout infoLayout;
    private TextView tvImgChar;
    private ImageView ivImg;
    private ImageView ivCanSee;
    private TextView idTv;
    private TextView pwdTv;
    private View accessSiteLine;
    private TextView accessSiteTv;
    private TextView editTv;
    private TextView copyIdTv;
    private TextView copyPwdTv;
    private TextView deleteTv;

    /**
     * Taken from the application context in show and reused by both copy actions; clipData holds
     * the last copied clip.
     */
    private ClipboardManager clipboardManager;
    private ClipData clipData;

    /**
     * Static, so all instances share it. show resets it from settings every time, so a toggle
     * does not carry over to the next show.
     */
    private static boolean pwdVisible;

    /**
     * Package-visible and only read in this class. While set, show starts no show animation and
     * background taps do not hide the layer.
     */
    static boolean sIsAnim = false;

    public URLAccountInfoLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public void show(LayerAnimationCallback callback) {
        // initialize view.
        Object[] args = (Object[]) callback.data;
        account = (UrlAccount) args[0];

        backgroundLayout = (RelativeLayout) findViewById(R.id.url_account_info_bg);
        backgroundLayout.setOnClickListener(this);
        infoLayout = (LinearLayout) findViewById(R.id.url_account_info_content);
        infoLayout.setOnClickListener(this);
        tvImgChar = (TextView) findViewById(R.id.url_account_img_char);
        ivImg = (ImageView) findViewById(R.id.url_account_img);
        // There are three icon paths. With no icon name, a badge bitmap built from args[1] is
        // drawn and the name's first letter, uppercased, is set over it. Otherwise a cached icon
        // is used if loadUrlIcon returns one; if not, a default drawable shows while ImageLoader
        // loads the icon into the same view.
        final String faviconUrl = UrlIconHelper.getIconNameForUrl(account.getUrl());
        if (TextUtils.isEmpty(faviconUrl)) {
            ivImg.setImageBitmap(BitmapUtils.createBadgeBitmap(LauncherApplication.getInstance(), (Integer) args[1], true, true, true, true));
            // substring(0, 1) needs a non-empty name; an empty name throws
            // StringIndexOutOfBoundsException.
            tvImgChar.setText(account.getName().substring(0, 1).toUpperCase());
        } else {
            Bitmap favicon = UrlIconHelper.loadUrlIcon(LauncherApplication.getInstance(), faviconUrl);
            if (favicon != null) {
                ivImg.setImageBitmap(favicon);
            } else {
                ivImg.setImageResource(R.drawable.url_account_url_net_icon_default);
                ImageLoader.getInstance()
                        .displayImage(faviconUrl, ivImg);
            }
        }
        ivCanSee = (ImageView) findViewById(R.id.url_account_cansee);
        ivCanSee.setOnClickListener(this);
        idTv = (TextView) findViewById(R.id.url_account_id);
        idTv.setText(account.getAccount());
        pwdTv = (TextView) findViewById(R.id.url_account_pwd);

        pwdLength = account.getPassword().length();

        accessSiteLine = findViewById(R.id.url_account_access_site_line);

        accessSiteTv = (TextView) findViewById(R.id.url_account_access_site_id);
        accessSiteTv.setOnClickListener(this);
        if (TextUtils.isEmpty(account.getUrl()) || account.getUrl().equals("http://")) {
            accessSiteTv.setVisibility(View.GONE);
            accessSiteLine.setVisibility(View.GONE);
        } else {
            accessSiteTv.setVisibility(View.VISIBLE);
            accessSiteLine.setVisibility(View.VISIBLE);
        }

        editTv = (TextView) findViewById(R.id.url_account_edit_id);
        editTv.setOnClickListener(this);
        copyIdTv = (TextView) findViewById(R.id.url_account_copy_un_id);
        copyIdTv.setOnClickListener(this);
        copyPwdTv = (TextView) findViewById(R.id.url_account_copy_pwd_id);
        copyPwdTv.setOnClickListener(this);
        deleteTv = (TextView) findViewById(R.id.url_account_delete_id);
        deleteTv.setOnClickListener(this);

        clipboardManager = (ClipboardManager) LauncherApplication.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);

        // The hide-password setting decides the starting state on every show; a true setting
        // starts masked.
        pwdVisible = !SettingsPreferences.getInstance().isHidePassword();
        if (pwdVisible) {
            pwdTv.setText(account.getPassword());
            ivCanSee.setImageResource(R.drawable.can_see_pwd);
        } else {
            StringBuffer pwdMask = new StringBuffer();
            for (int i = 0; i < pwdLength; i++) {
                pwdMask.append("*");
            }
            pwdTv.setText(pwdMask.toString());
            ivCanSee.setImageResource(R.drawable.can_not_see_pwd);
        }

        // Both animations are built on every show but started only while sIsAnim is false. The
        // slide carries FadeInAnimationListener, so with sIsAnim set that listener never runs.
        Animation animation = ViewAnimations.slidePercent(true, 1.0f, 200);
        animation.setAnimationListener(new FadeInAnimationListener(this));
        AlphaAnimation alphaAnimation = ViewAnimations.alpha(0.0f, 1.0f, 200);
        if (!sIsAnim) {
            infoLayout.startAnimation(animation);
            backgroundLayout.startAnimation(alphaAnimation);
        }
    }

    /**
     * Back and home hide this layer and report the key as handled; menu is reported as handled
     * with no action.
     */
    @Override public boolean onBackPressed() {
        ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_info);
        return true;
    }

    @Override public boolean hide(LayerAnimationCallback callback) {
        LogUtil.logDebug("sIsAnim:" + sIsAnim);
        // Mirrors show: the same 200 ms toggle and fade, run in reverse.
        Animation animation = ViewAnimations.slidePercent(false, 1.0f, 200);
        AlphaAnimation alphaAnimation = ViewAnimations.alpha(1.0f, 0.0f, 200);

        animation.setAnimationListener(new FadeOutAnimationListener(this));
        infoLayout.startAnimation(animation);
        backgroundLayout.startAnimation(alphaAnimation);
        return false;
    }

    @Override public boolean onHomePressed() {
        ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_info);
        return true;
    }

    @Override public boolean onMenuPressed() {
        return true;
    }

    @Override public void onClick(View v) {
        // Views are compared by identity with the ones cached in show. infoLayout is registered
        // too but matches no branch, so taps on the panel body do nothing.
        if (v == backgroundLayout) {
            LogUtil.logDebug("sIsAnim:" + sIsAnim);
            if (!sIsAnim) {
                ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_info);
            }
        } else if (v == accessSiteTv) {
            UrlAccountHelper.showAccountWebView(account);
            StatisticsManager.getInstance().trackEvent("pwd_weblogin_cli", new String[0]);
        } else if (v == ivCanSee) {
            // Toggles the shared pwdVisible flag and redraws; only revealing the password sends a
            // tracking event.
            if (pwdVisible) {
                pwdVisible = false;
                StringBuffer pwdMask = new StringBuffer();
                for (int i = 0; i < pwdLength; i++) {
                    pwdMask.append("*");
                }
                pwdTv.setText(pwdMask.toString());
                ivCanSee.setImageResource(R.drawable.can_not_see_pwd);
            } else {
                pwdVisible = true;
                pwdTv.setText(account.getPassword());
                ivCanSee.setImageResource(R.drawable.can_see_pwd);

                StatisticsManager.getInstance().trackEvent("pwd_unhide_cli", new String[0]);
            }
        } else if (v == editTv) {
            // The layer is hidden before the edit request is posted, and the event carries the
            // account so its receiver knows which one to edit.
            ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_info);
            EventBus.getDefault().post(new EventMessages.PasswordRequestEvent(account));
            StatisticsManager.getInstance().trackEvent("pwd_edit_cli", new String[0]);
        } else if (v == copyIdTv) {
            // Both copy actions put plain text under the label "text" on the primary clip and show
            // the same copied toast.
            clipData = ClipData.newPlainText("text", account.getAccount());
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(LauncherApplication.getInstance(), R.string.copied_str, Toast.LENGTH_SHORT).show();
            StatisticsManager.getInstance().trackEvent("pwd_copyname_cli", new String[0]);
        } else if (v == copyPwdTv) {
            clipData = ClipData.newPlainText("text", account.getPassword());
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(LauncherApplication.getInstance(), R.string.copied_str, Toast.LENGTH_SHORT).show();
            StatisticsManager.getInstance().trackEvent("pwd_copypwd_cli", new String[0]);
        } else if (v == deleteTv) {
            // Nothing is deleted here. Deletion is left to DeleteAccountCallback once the user
            // confirms, and the dialog is shown through the event bus.
            final ConfirmDialog dialog = new ConfirmDialog();
            dialog.setConfirmParams(getResources().getString(R.string.confirm_delete),
                    getResources().getString(R.string.confirm_delete_content),
                    getResources().getString(R.string.cancel_str),
                    getResources().getString(R.string.ok_str), new DeleteAccountCallback(this, dialog));
            EventBus.getDefault()
                    .post(new EventMessages.ViewEvent(dialog));
            StatisticsManager.getInstance().trackEvent("pwd_del_cli", new String[0]);
        }
    }
}
